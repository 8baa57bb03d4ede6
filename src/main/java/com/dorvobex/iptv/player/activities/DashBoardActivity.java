/*
 * Picks a dashboard layout fragment from the stored remote config and handles leaving the app from
 * it. onCreate reads the connection from the intent and the remote config from the app's
 * preference manager. It then shows one fragment for theme layout "L1" and another for "L2",
 * compared without regard to case. With no config, no layout value or any other value, no fragment
 * is placed. Back always opens the exit dialog, and destroying the activity clears the stored
 * currently-recording list.
 */
package com.dorvobex.iptv.player.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.base.BaseActivity;
import com.dorvobex.iptv.player.common.CustomDialogs;
import com.dorvobex.iptv.player.fragments.DashboardMastermindFragment;
import com.dorvobex.iptv.player.fragments.DashboardPurpleFragment;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.RemoteConfigModel;
import com.dorvobex.iptv.player.utils.UtilMethods;

import java.util.HashSet;

public class DashBoardActivity extends BaseActivity {

    private Fragment currentFragment;
    public final int DASHBOARD_PURPLE_TV = 1;
    public final int DASHBOARD_MASTERMIND = 2;
    public ConnectionInfoModel connectionInfoModel;
    /**
     * Declared here, so it hides the same-named inherited field and code in this class reads the
     * value loaded in onCreate.
     */
    public RemoteConfigModel remoteConfigModel;
    private DashBoardActivity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);
        mContext = this;
        connectionInfoModel = getIntent().getParcelableExtra("connectionInfoModel");
        remoteConfigModel = MyApplication.getInstance().getPrefManager().getRemoteConfig();
        // When the config is missing the ternary yields a null String, which String.valueOf turns
        // into the text "null" for the log.
        UtilMethods.LogMethod("default_theme123",String.valueOf(remoteConfigModel == null ? null : remoteConfigModel.getTheme_default_layout()));

        // Both null checks come before equalsIgnoreCase so a missing config or layout value is
        // never dereferenced.
        if (remoteConfigModel != null && remoteConfigModel.getTheme_default_layout() != null){
            if(remoteConfigModel.getTheme_default_layout().equalsIgnoreCase("L1")) {
                setFragments(DASHBOARD_PURPLE_TV);
            } else if (remoteConfigModel.getTheme_default_layout().equalsIgnoreCase("L2")) {
                setFragments(DASHBOARD_MASTERMIND);
            }
        }
    }

    @Override
    public void onBackPressed() {
        CustomDialogs.showExitDialog(mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stores an empty set each time this activity is destroyed, including when a configuration
        // change recreates it.
        MyApplication.getInstance().getPrefManager().setCurrentlyRecordingList(new HashSet<>());
    }

    public void setFragments(int pos) {

        switch (pos) {
            case DASHBOARD_PURPLE_TV: {
                currentFragment = DashboardPurpleFragment.newInstance("", "");
                break;
            }
            case DASHBOARD_MASTERMIND: {
                currentFragment = DashboardMastermindFragment.newInstance("", "");
                break;
            }
        }

        if (currentFragment != null) {
            // replace shows one dashboard at a time; a later setFragments call swaps it without
            // adding a back stack entry.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, currentFragment, currentFragment.getClass().getName());
            transaction.commit();
        }
    }
}
