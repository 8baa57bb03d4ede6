/*
 * Room row for one live channel, which is also reused as a bare group entry. The two composite
 * indexes match the two lookups within a connection: by category_name and by num.
 */
package com.dorvobex.iptv.player.models;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A live channel. stream_id is the Xtream stream id, or the stream URL itself for a playlist.
 * tv_archive 1 marks a channel with catch-up, kept tv_archive_duration days. As a group entry
 * (LiveTVActivity.groupList) only category_name and parental_control are set.
 */
@Entity(tableName = "live_channels", indices = {@Index({"connection_id", "category_name"}), @Index({"connection_id", "num"})})
public class LiveChannelModel extends BaseModel {
    @PrimaryKey(autoGenerate = true)
    private long uid;
    private long connection_id;
    // Channel number, indexed with connection_id so the channels of a connection can be read in
    // number order.
    private long num;
    private String name;
    // Text rather than a number, so it can hold either of the two forms the class comment names.
    private String stream_id;
    private String stream_icon;
    private String epg_channel_id;
    private String category_name;
    // 1 means catch-up is offered, and tv_archive_duration then gives the window in days; for
    // example, 7 reaches back a week.
    private int tv_archive;
    private int tv_archive_duration;
    // @Ignore keeps this out of the table, so Room neither writes nor reads it. A channel loaded
    // from the database has false until code sets it.
    @Ignore
    private boolean parental_control;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public long getConnection_id() { return connection_id; }
    public void setConnection_id(long connection_id) { this.connection_id = connection_id; }
    public long getNum() { return num; }
    public void setNum(long num) { this.num = num; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getStream_id() { return stream_id; }
    public void setStream_id(String stream_id) { this.stream_id = stream_id; }
    public String getStream_icon() { return stream_icon; }
    public void setStream_icon(String stream_icon) { this.stream_icon = stream_icon; }
    public String getEpg_channel_id() { return epg_channel_id; }
    public void setEpg_channel_id(String epg_channel_id) { this.epg_channel_id = epg_channel_id; }
    public String getCategory_name() { return category_name; }
    public void setCategory_name(String category_name) { this.category_name = category_name; }
    public int getTv_archive() { return tv_archive; }
    public void setTv_archive(int tv_archive) { this.tv_archive = tv_archive; }
    public int getTv_archive_duration() { return tv_archive_duration; }
    public void setTv_archive_duration(int tv_archive_duration) { this.tv_archive_duration = tv_archive_duration; }
    public boolean isParental_control() { return parental_control; }
    public void setParental_control(boolean parental_control) { this.parental_control = parental_control; }
}
