/*
 * Lists the channels of one catch-up group for a connection, loaded from the database in a
 * background task and shown as "number  name" rows in a PopupAdapter. A click starts a new
 * CatchupActivity carrying the connection, the group and the chosen channel. The fragment must be
 * hosted by CatchupActivity, which onCreate casts to.
 */
package com.dorvobex.iptv.player.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.CatchupActivity;
import com.dorvobex.iptv.player.adapters.PopupAdapter;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.LiveChannelWithEpgModel;
import com.dorvobex.iptv.player.utils.UtilMethods;

import java.util.ArrayList;
import java.util.List;

/**
 * The group's channels that have an archive; a click reopens CatchupActivity on that channel.
 */
public class CatchupChannelFragment extends Fragment {

    /**
     * Argument keys for the connection, the group name and a third string.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    private CatchupActivity mContext;
    private ConnectionInfoModel connectionInfoModel;
    private String group_name;
    private TextView text_catchup_group_name, text_catchup_no_channel;
    private ProgressBar catchup_progressBar;
    private RecyclerView recycler_catchup_channel;
    private List<LiveChannelWithEpgModel> channelList;

    public static CatchupChannelFragment newInstance(ConnectionInfoModel param1, String param2, String param3) {
        CatchupChannelFragment fragment = new CatchupChannelFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A different host activity makes this cast throw ClassCastException.
        mContext = (CatchupActivity) getActivity();
        if (getArguments() != null) {
            connectionInfoModel = getArguments().getParcelable(ARG_PARAM1);
            group_name = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catchup_channel, container, false);
        bindViews(view);
        bindData();
        return view;
    }

    /** Up or down while no channel row has focus brings the focus to the first channel. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on key-down, when the list has rows and none holds focus; otherwise the key is
        // left to the caller.
        if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                && recycler_catchup_channel.getFocusedChild() == null && recycler_catchup_channel.getChildCount() > 0) {
            // The result of requestFocus() tells the caller whether the key was consumed.
            return recycler_catchup_channel.getChildAt(0).requestFocus();
        }
        return false;
    }

    private void bindViews(View view) {
        text_catchup_group_name = view.findViewById(R.id.text_catchup_group_name);
        text_catchup_no_channel = view.findViewById(R.id.text_catchup_no_channel);
        catchup_progressBar = view.findViewById(R.id.catchup_progressBar);
        recycler_catchup_channel = view.findViewById(R.id.recycler_catchup_channel);
        recycler_catchup_channel.setLayoutManager(new LinearLayoutManager(mContext));
    }

    private void bindData() {
        text_catchup_group_name.setText(group_name);
        // The query runs in doInBackground because Room rejects main-thread access; views are
        // touched only in onPostExecute on the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Results are scoped to this connection's uid and the group name from the
                // arguments.
                channelList = DatabaseRoom.with(mContext).getCatchupChannelListByGroupName(connectionInfoModel.getUid(), group_name);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                catchup_progressBar.setVisibility(View.GONE);
                UtilMethods.LogMethod("catchup123_channels", String.valueOf(channelList.size()));
                // An empty result shows the no-channel text and sets no adapter, so the list stays
                // blank.
                if (channelList.isEmpty()) {
                    text_catchup_no_channel.setVisibility(View.VISIBLE);
                    return;
                }
                // names follows channelList's order, so the adapter position indexes channelList
                // directly in the click handler.
                List<String> names = new ArrayList<>();
                for (LiveChannelWithEpgModel model : channelList) {
                    names.add(model.getLiveTVModel().getNum() + "  " + model.getLiveTVModel().getName());
                }
                recycler_catchup_channel.setAdapter(new PopupAdapter(mContext, names, (holder, position) -> {
                    // Uses the same extra keys as the category screen, plus the chosen channel, so
                    // the new CatchupActivity opens on that channel.
                    Intent intent = new Intent(mContext, CatchupActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfoModel);
                    intent.putExtra("currentlySelectedGroupName", group_name);
                    intent.putExtra("liveChannelWithEpgModel", channelList.get(position));
                    startActivity(intent);
                }));
            }
        }.execute();
    }
}
