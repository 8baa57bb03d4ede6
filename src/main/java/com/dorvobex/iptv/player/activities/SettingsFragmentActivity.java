/*
 * Shows one settings page, chosen by the req_tag extra. onCreate reads the connection and the tag.
 * The VPN tag opens the system VPN settings and closes this activity without a layout. For any
 * other tag, the header title is found by locating the tag in REQ_TAGS and taking the same index
 * in TITLES. getFragment builds the page, which is kept in fragment so permission and activity
 * results can be forwarded to it.
 */
package com.dorvobex.iptv.player.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.base.BaseActivity;
import com.dorvobex.iptv.player.fragments.SettingsAppListFragment;
import com.dorvobex.iptv.player.fragments.SettingsParentalControlFragment;
import com.dorvobex.iptv.player.fragments.SettingsPlayerSelectionFragment;
import com.dorvobex.iptv.player.fragments.SettingsPrivateMenuListFragment;
import com.dorvobex.iptv.player.fragments.SettingsRefreshDataFragment;
import com.dorvobex.iptv.player.fragments.SettingsShareScreenFragment;
import com.dorvobex.iptv.player.fragments.SettingsStreamFormatFragment;
import com.dorvobex.iptv.player.fragments.SettingsSupportusFragment;
import com.dorvobex.iptv.player.fragments.SettingsTimeFormatFragment;
import com.dorvobex.iptv.player.fragments.SettingsUpdateFragment;
import com.dorvobex.iptv.player.fragments.SettingsWebViewFragment;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.utils.Config;
import com.dorvobex.iptv.player.utils.UtilMethods;
import com.dorvobex.iptv.player.views.PageHeaderView;

import java.util.Arrays;

/**
 * Hosts one settings page, picked by the extra req_tag, under the page header. VPN hands over to
 * the system's VPN settings instead.
 */
public class SettingsFragmentActivity extends BaseActivity {
    private static final String TAG = "SettingsFragmentActivity";
    /** Every page's req_tag and title, in the order SettingListActivity lists them. */
    static final String[] REQ_TAGS = {Config.SETTINGS_PLAYER_SELECTION, Config.SETTINGS_PARENTAL_CONTROL,
            Config.SETTINGS_STREAM_FORMAT, Config.SETTINGS_TIME_FORMAT, Config.SETTINGS_LANGUAGE,
            Config.SETTINGS_EXTERNAL_PLAYERS, Config.SETTINGS_REFRESH_DATA, Config.SETTINGS_UPDATE,
            Config.SETTINGS_PRIVACY_POLICY, Config.SETTINGS_WEBSITE, Config.SETTINGS_SUPPORT,
            Config.SETTINGS_SHARE_SCREEN, Config.SETTINGS_APP_PRIVATE_MENU, Config.SETTINGS_ACCOUNT_INFO,
            Config.SETTINGS_APP_LIST, Config.SETTINGS_VPN, Config.SETTINGS_REMOVE_ADS};
    /**
     * Parallel to REQ_TAGS: entry i is the title for REQ_TAGS[i], with 17 entries in each array.
     */
    static final int[] TITLES = {R.string.stg_player_selection, R.string.stg_parental_control,
            R.string.stg_stream_format, R.string.stg_time_format, R.string.stg_language,
            R.string.stg_external_players, R.string.stg_refresh_data, R.string.stg_check_update,
            R.string.stg_privacy_policy, R.string.stg_website, R.string.stg_support,
            R.string.stg_share_screen, R.string.stg_private_menu, R.string.stg_account_info,
            R.string.str_dashboard_app_list, R.string.str_dashboard_vpn, R.string.stg_remove_ads};

    /**
     * Both are set in onCreate and stay null on the VPN path.
     */
    public ConnectionInfoModel connectionInfoModel;
    public PageHeaderView header_view;
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionInfoModel = getIntent().getParcelableExtra("connectionInfoModel");
        String req_tag = getIntent().getStringExtra("req_tag");
        // String.valueOf logs a missing extra as "null" instead of throwing.
        UtilMethods.LogMethod(TAG, String.valueOf(req_tag));
        if (Config.SETTINGS_VPN.equals(req_tag)) {
            // startActivity throws ActivityNotFoundException when no app handles the VPN settings
            // action. Either way the activity then finishes.
            try {
                startActivity(new Intent(Settings.ACTION_VPN_SETTINGS));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.str_error_app_not_installed), Toast.LENGTH_LONG).show();
            }
            finish();
            return;
        }
        setContentView(R.layout.activity_settings_fragment);
        header_view = findViewById(R.id.header_view);
        // The title is found by position. For example, SETTINGS_TIME_FORMAT is at index 3 in
        // REQ_TAGS, so TITLES[3], stg_time_format, is shown.
        header_view.header_title.setText(TITLES[Arrays.asList(REQ_TAGS).indexOf(req_tag)]);
        if (Config.SETTINGS_PLAYER_SELECTION.equals(req_tag))
            header_view.header_ll_add_view.setVisibility(View.VISIBLE);
        fragment = getFragment(req_tag);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_settings, fragment).commit();
    }

    private Fragment getFragment(String req_tag) {
        // Tags with no case of their own, such as language, external players, account info, app
        // list and remove ads, all build a SettingsAppListFragment with the tag. Some pages
        // receive the tag; others receive empty strings.
        switch (req_tag) {
            case Config.SETTINGS_PLAYER_SELECTION:
                return SettingsPlayerSelectionFragment.newInstance("", "");
            case Config.SETTINGS_PARENTAL_CONTROL:
                return SettingsParentalControlFragment.newInstance(req_tag, "");
            case Config.SETTINGS_STREAM_FORMAT:
                return SettingsStreamFormatFragment.newInstance(req_tag);
            case Config.SETTINGS_TIME_FORMAT:
                return SettingsTimeFormatFragment.newInstance(req_tag);
            case Config.SETTINGS_REFRESH_DATA:
                return SettingsRefreshDataFragment.newInstance(req_tag);
            case Config.SETTINGS_UPDATE:
                return SettingsUpdateFragment.newInstance(req_tag);
            case Config.SETTINGS_PRIVACY_POLICY:
            // Privacy policy and website share one web view page, and each passes its own tag.
            case Config.SETTINGS_WEBSITE:
                return SettingsWebViewFragment.newInstance(req_tag);
            case Config.SETTINGS_SUPPORT:
                return SettingsSupportusFragment.newInstance(req_tag);
            case Config.SETTINGS_SHARE_SCREEN:
                return SettingsShareScreenFragment.newInstance("", "");
            case Config.SETTINGS_APP_PRIVATE_MENU:
                return SettingsPrivateMenuListFragment.newInstance("", "");
            default:
                return SettingsAppListFragment.newInstance(req_tag);
        }
    }

    // Results of requests made through this activity (the update's storage permission, the
    // screen-share start) go on to the page.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The result is passed to the page after super, so the page also receives results of activity
     * requests made through this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
