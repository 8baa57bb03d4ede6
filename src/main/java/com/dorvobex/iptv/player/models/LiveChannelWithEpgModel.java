/*
 * Plain holder, not a Room entity, pairing one channel with its guide rows. epg_list starts as an
 * empty ArrayList, so it stays non-null unless setEpg_list is given null.
 */
package com.dorvobex.iptv.player.models;

import java.util.ArrayList;
import java.util.List;

/** A live channel with its programmes, ordered by start time. */
public class LiveChannelWithEpgModel extends BaseModel {
    private LiveChannelModel liveTVModel;
    private List<EPGModel> epg_list = new ArrayList<>();

    public LiveChannelModel getLiveTVModel() { return liveTVModel; }
    public void setLiveTVModel(LiveChannelModel liveTVModel) { this.liveTVModel = liveTVModel; }
    public List<EPGModel> getEpg_list() { return epg_list; }
    public void setEpg_list(List<EPGModel> epg_list) { this.epg_list = epg_list; }
}
