/*
 * Lets the user start a screen-sharing session and shows the session client tag. bindData gets the
 * CatVision instance for the host activity, shows its client tag, and sets the stored online
 * user's id as the custom id when a user is stored. The share button calls requestStart with
 * CATVISION_REQUEST_CODE. onActivityResult passes a result carrying that code back to catvision
 * and sends any other code to the superclass. Back closes the host activity.
 */
package com.dorvobex.iptv.player.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.SettingsFragmentActivity;
import com.dorvobex.iptv.player.models.OnlineUserModel;
import com.teskalabs.cvio.CatVision;

public class SettingsShareScreenFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private SettingsFragmentActivity mContext;
    private String mParam1;
    private String mParam2;
    private TextView tv_btn_back, tv_btn_share_screen;

    public static SettingsShareScreenFragment newInstance(String param1, String param2) {
        SettingsShareScreenFragment fragment = new SettingsShareScreenFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (SettingsFragmentActivity) getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_share_screen, container, false);
        bindViews(view);
        bindData();
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_btn_back:
                finishActivity();
                break;
            case R.id.tv_btn_share_screen:
                // catvision is assigned in bindData during onCreateView, so it is set before this
                // button can be clicked.
                catvision.requestStart(mContext, CATVISION_REQUEST_CODE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // Only results carrying the share request code are handled here.
        if (requestCode == CATVISION_REQUEST_CODE) {
            // An exception from processing the result becomes a long toast with the generic error
            // string instead of propagating.
            try {
                catvision.onActivityResult(mContext, resultCode, resultIntent);
            } catch (Exception e) {
                Toast.makeText(mContext, mContext.getString(R.string.str_error_unknown), Toast.LENGTH_LONG).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, resultIntent);
        }
    }


    /**
     * Assigned in bindData, then shared by the click handler and onActivityResult.
     */
    private CatVision catvision;
    private TextView text_current_version;

    private void bindViews(View view) {
        tv_btn_back = view.findViewById(R.id.tv_btn_back);
        tv_btn_share_screen = view.findViewById(R.id.tv_btn_share_screen);
        text_current_version = view.findViewById(R.id.text_current_version);

        tv_btn_back.setOnClickListener(this);
        tv_btn_share_screen.setOnClickListener(this);
    }

    private void bindData() {
        OnlineUserModel onlineUserModel = MyApplication.getInstance().getPrefManager().getOnlineUser();
        catvision = CatVision.getInstance(mContext);
        // Labels the text with the fixed prefix "Client Tag : " before the tag value.
        text_current_version.setText("Client Tag : " + catvision.getClientTag());
        // The custom id is set only when an online user is stored; otherwise none is set.
        if (onlineUserModel != null)
            catvision.setCustomId(onlineUserModel.getUserId());
    }

    /**
     * Both the start request and the result check read this one constant, so they always agree.
     */
    private final int CATVISION_REQUEST_CODE = 1103;

    /**
     * Closes the host activity, which also removes this fragment.
     */
    private void finishActivity() {
        mContext.finish();
    }
}
