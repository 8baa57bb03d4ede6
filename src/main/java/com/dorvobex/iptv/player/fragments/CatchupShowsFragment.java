/*
 * Builds one day's list of replayable programmes for the channel held by the hosting
 * CatchupActivity and plays a chosen one with the player set for live TV. A programme is listed
 * when it starts inside [dayStart, dayEnd), starts no earlier than the archive reach, and has
 * already ended. Left and right keys, when passed to onKeyDown, go to the parent
 * CatchupViewpagerFragment to change day.
 */
package com.dorvobex.iptv.player.fragments;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.CatchupActivity;
import com.dorvobex.iptv.player.adapters.PopupAdapter;
import com.dorvobex.iptv.player.common.CommonMethods;
import com.dorvobex.iptv.player.models.EPGModel;
import com.dorvobex.iptv.player.models.LiveChannelModel;
import com.dorvobex.iptv.player.utils.UtilMethods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The programmes of one day of the host's channel that have ended and still lie inside its archive;
 * a click plays the programme's timeshift URL with the player chosen for live TV.
 */
public class CatchupShowsFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private CatchupActivity mContext;
    /**
     * Day bounds in epoch millis, start inclusive and end exclusive, supplied by
     * CatchupViewpagerFragment.
     */
    private long dayStart, dayEnd;
    private TextView text_catchup_no_show;
    private RecyclerView recycler_catchup_shows;
    private final List<EPGModel> showList = new ArrayList<>();

    public static CatchupShowsFragment newInstance(long param1, long param2) {
        CatchupShowsFragment fragment = new CatchupShowsFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, param1);
        args.putLong(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (CatchupActivity) getActivity();
        if (getArguments() != null) {
            dayStart = getArguments().getLong(ARG_PARAM1);
            dayEnd = getArguments().getLong(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catchup_shows, container, false);
        bindViews(view);
        bindData();
        return view;
    }

    /** Left and right go to the day before and after. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key-down events are acted on; other keys and actions return false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // getParentFragment() must be a CatchupViewpagerFragment; moveDay's false at
                    // the first or last day passes back to the caller.
                    return ((CatchupViewpagerFragment) getParentFragment()).moveDay(-1);
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return ((CatchupViewpagerFragment) getParentFragment()).moveDay(1);
            }
        }
        return false;
    }

    private void bindViews(View view) {
        text_catchup_no_show = view.findViewById(R.id.text_catchup_no_show);
        recycler_catchup_shows = view.findViewById(R.id.recycler_catchup_shows);
        recycler_catchup_shows.setLayoutManager(new LinearLayoutManager(mContext));
    }

    private void bindData() {
        LiveChannelModel live = mContext.liveChannelWithEpgModel.getLiveTVModel();
        long now = System.currentTimeMillis();
        // Archive reach back from now: with tv_archive_duration 3, programmes starting more than
        // 72 hours ago are dropped even inside the day.
        long archiveStart = now - live.getTv_archive_duration() * DateUtils.DAY_IN_MILLIS;
        SimpleDateFormat timeFormat = CommonMethods.getEPGTimeFormat(mContext);
        List<String> titles = new ArrayList<>();
        if (mContext.liveChannelWithEpgModel.getEpg_list() != null) {
            for (EPGModel epg : mContext.liveChannelWithEpgModel.getEpg_list()) {
                // Example: for a day 00:00-24:00 and now 20:10, a 19:00-20:00 show is listed, but
                // 20:00-21:00 is not until it has ended.
                if (epg.getStart_time() >= dayStart && epg.getStart_time() < dayEnd
                        && epg.getStart_time() >= archiveStart && epg.getEnd_time() <= now) {
                    // showList and titles grow together, so a list position indexes showList.
                    showList.add(epg);
                    titles.add(timeFormat.format(epg.getStart_time()) + " - " + timeFormat.format(epg.getEnd_time())
                            + "  " + epg.getProgramme_title());
                }
            }
        }
        text_catchup_no_show.setVisibility(showList.isEmpty() ? View.VISIBLE : View.GONE);
        recycler_catchup_shows.setAdapter(new PopupAdapter(mContext, titles, (holder, position) -> playShow(live, showList.get(position))));
    }

    /** {server}/timeshift/{user}/{pass}/{minutes}/{start yyyy-MM-dd:HH-mm}/{stream_id}.ts */
    private void playShow(LiveChannelModel live, EPGModel epg) {
        // Duration is whole minutes, truncated: 19:00 to 20:30 gives 90. The start is formatted
        // with Locale.US so its digits stay ASCII whatever the device locale.
        String url = CommonMethods.makeMediaUrl(mContext, mContext.connectionInfoModel, "timeshift", (epg.getEnd_time() - epg.getStart_time()) / DateUtils.MINUTE_IN_MILLIS
                + "/" + new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).format(epg.getStart_time()) + "/" + live.getStream_id(), "ts");
        UtilMethods.LogMethod("catchup123_url", url);
        // The player is the one saved for live TV in the preferences.
        CommonMethods.playWith(mContext, MyApplication.getInstance().getPrefManager().getPlayerForLiveTV(), url);
    }
}
