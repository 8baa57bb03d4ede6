/*
 * Shows three refresh buttons, each of which opens FetchDataActivity with the host activity's
 * connection under the "connectionInfoModel" extra. The three buttons take an identical path, and
 * no extra tells them apart. The req_tag argument is read from the bundle in onCreate.
 */
package com.dorvobex.iptv.player.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.FetchDataActivity;
import com.dorvobex.iptv.player.activities.SettingsFragmentActivity;
import com.dorvobex.iptv.player.views.CustomBaseView;

public class SettingsRefreshDataFragment extends Fragment implements View.OnClickListener {
    /**
     * The same key is used to write the argument in newInstance and to read it back in onCreate.
     */
    private static final String ARG_PARAM1 = "req_tag";
    private SettingsFragmentActivity mContext;
    private String req_tag;

    public static SettingsRefreshDataFragment newInstance(String param1) {
        SettingsRefreshDataFragment fragment = new SettingsRefreshDataFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Host activity cast; its connectionInfoModel is passed on when a refresh is started.
        mContext = (SettingsFragmentActivity) getActivity();
        if (getArguments() != null) {
            req_tag = getArguments().getString(ARG_PARAM1);
        }
    }

    private static CustomBaseView customBaseview;
    private TextView btn_refresh_live, btn_refresh_epg, btn_refresh_all;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refresh_data, container, false);
        bindViews(view);
        bindData();
        return view;
    }

    @Override
    public void onClick(View view) {
        // All three button ids fall through to a single case.
        switch (view.getId()) {
            case R.id.btn_refresh_live:
            case R.id.btn_refresh_epg:
            case R.id.btn_refresh_all:
                Intent refreshIntent = new Intent(mContext, FetchDataActivity.class);
                // The connection is read from the host activity at click time.
                refreshIntent.putExtra("connectionInfoModel", mContext.connectionInfoModel);
                mContext.startActivity(refreshIntent);
                break;
        }
    }

    private void bindViews(View view) {
        btn_refresh_live = view.findViewById(R.id.btn_refresh_live);
        btn_refresh_epg = view.findViewById(R.id.btn_refresh_epg);
        btn_refresh_all = view.findViewById(R.id.btn_refresh_all);

        btn_refresh_live.setOnClickListener(this);
        btn_refresh_epg.setOnClickListener(this);
        btn_refresh_all.setOnClickListener(this);
    }

    private void bindData() {
    }

    /**
     * Closes the host activity and with it this fragment.
     */
    private void finishActivity() {
        mContext.finish();
    }
}
