/*
 * Builds a tabbed pager for the channel of the hosting CatchupActivity, one CatchupShowsFragment
 * per calendar day, oldest first. The days run from tv_archive_duration days ago through today.
 * The pager opens on the last tab, today, and moveDay lets a day page step to its neighbours by
 * key.
 */
package com.dorvobex.iptv.player.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.CatchupActivity;
import com.dorvobex.iptv.player.adapters.FragmentAdapter;
import com.dorvobex.iptv.player.models.LiveChannelModel;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One tab per day of the host's channel archive, from tv_archive_duration days ago to today (which
 * opens first), each a CatchupShowsFragment.
 */
public class CatchupViewpagerFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private CatchupActivity mContext;
    private TextView text_catchup_channel_name;
    private TabLayout tab_catchup;
    private ViewPager viewpager_catchup;
    private FragmentAdapter adapter;

    public static CatchupViewpagerFragment newInstance(String param1, String param2) {
        CatchupViewpagerFragment fragment = new CatchupViewpagerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (CatchupActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catchup_viewpager, container, false);
        bindViews(view);
        bindData();
        return view;
    }

    /** The day page on screen, or null before the pages are set. */
    public CatchupShowsFragment getCurrentShowsFragment() {
        // The adapter only ever receives CatchupShowsFragment pages in bindData, so the cast holds
        // for the current item.
        return adapter == null ? null : (CatchupShowsFragment) adapter.getItem(viewpager_catchup.getCurrentItem());
    }

    /** Moves to the day before (-1) or after (+1); false at either end. */
    boolean moveDay(int step) {
        int item = viewpager_catchup.getCurrentItem() + step;
        // Steps past the first or last page are refused so the caller leaves the key unconsumed.
        if (item < 0 || item >= adapter.getCount()) return false;
        viewpager_catchup.setCurrentItem(item);
        return true;
    }

    private void bindViews(View view) {
        text_catchup_channel_name = view.findViewById(R.id.text_catchup_channel_name);
        tab_catchup = view.findViewById(R.id.tab_catchup);
        viewpager_catchup = view.findViewById(R.id.viewpager_catchup);
    }

    private void bindData() {
        LiveChannelModel live = mContext.liveChannelWithEpgModel.getLiveTVModel();
        text_catchup_channel_name.setText(live.getName());
        SimpleDateFormat format = new SimpleDateFormat("EEE dd/MM", Locale.getDefault());
        // Local midnight today, then moved back by the archive length in days.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -live.getTv_archive_duration());
        adapter = new FragmentAdapter(getChildFragmentManager());
        // Runs duration + 1 times: with 3, four pages cover three days ago through today, and i
        // reaching 0 marks the today label.
        for (int i = live.getTv_archive_duration(); i >= 0; i--) {
            long dayStart = day.getTimeInMillis();
            String title = i == 0 ? getString(R.string.catchup_today) : format.format(day.getTime());
            // The calendar moves to the next midnight before the page is made, so each page spans
            // [midnight, next midnight) and one day's end is the next day's start.
            day.add(Calendar.DAY_OF_MONTH, 1);
            adapter.addFrag(CatchupShowsFragment.newInstance(dayStart, day.getTimeInMillis()), title);
        }
        viewpager_catchup.setAdapter(adapter);
        tab_catchup.setupWithViewPager(viewpager_catchup);
        // Opens on today, the last page.
        viewpager_catchup.setCurrentItem(adapter.getCount() - 1);
    }
}
