/*
 * Builds the main dashboard screen inside its host activity and turns each tile or icon press into
 * a launch of another activity. onCreate casts the host to DashBoardActivity and keeps its
 * connection, so this fragment only works inside that activity. onCreateView inflates the layout,
 * finds and wires the views in bindViews, then sets visibility and text in bindData from two
 * config sources. Nearly every launch passes the same connectionInfoModel as an extra.
 * openCategory and resetLastLoginPlayList do their database work on an AsyncTask and start the
 * next activity once it finishes.
 */
package com.dorvobex.iptv.player.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.CategoryListActivity;
import com.dorvobex.iptv.player.activities.CustomLoginActivity;
import com.dorvobex.iptv.player.activities.DashBoardActivity;
import com.dorvobex.iptv.player.activities.FetchDataActivity;
import com.dorvobex.iptv.player.activities.MultiScreenActivity;
import com.dorvobex.iptv.player.activities.PlaylistLoginActivity;
import com.dorvobex.iptv.player.activities.RecordingActivity;
import com.dorvobex.iptv.player.activities.SettingListActivity;
import com.dorvobex.iptv.player.activities.SettingsFragmentActivity;
import com.dorvobex.iptv.player.activities.UniversalSearchHistoryLiveActivity;
import com.dorvobex.iptv.player.common.CommonMethods;
import com.dorvobex.iptv.player.common.FocusAnimation;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.RemoteConfigModel;
import com.dorvobex.iptv.player.utils.Config;
import com.dorvobex.iptv.player.utils.UtilMethods;

/**
 * One onClick serves every view registered in bindViews and picks its action by view id, so a new
 * clickable view needs both a setOnClickListener call and a case here.
 */
public class DashboardPurpleFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Host activity, set in onCreate; the fragment also reads its connectionInfoModel,
     * rewardedVideoAd and remoteConfigModel.
     */
    private DashBoardActivity mContext;
    private LinearLayout ll_search, ll_live_tv, ll_movies, ll_series, ll_epg, ll_vpn, ll_favourite,
            ll_recent, ll_settings, ll_recording, ll_upgrade_to_premium, ll_catch_up, ll_multi_screen;
    /**
     * Taken from the host once in onCreate and sent as an extra with each launch; may be null,
     * which openCategory checks before reading its type.
     */
    private ConnectionInfoModel connectionInfoModel;
    private TextView tv_account_name, tv_expire_date;
    private ImageView app_logo, iv_app_list, iv_lock_app_list, iv_search, iv_setting, iv_wifi, iv_refresh, iv_logout, iv_switch_account;
    /**
     * Loaded from the preference manager in bindData. It is a separate object from
     * mContext.remoteConfigModel, and it is what the VPN branch of onClick and
     * resetLastLoginPlayList read.
     */
    private RemoteConfigModel remoteConfigModel;

    /**
     * Stores both strings in the arguments bundle rather than in fields, so the framework restores
     * them when it recreates the fragment.
     */
    public static DashboardPurpleFragment newInstance(String param1, String param2) {
        DashboardPurpleFragment fragment = new DashboardPurpleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host is any other activity; getActivity is non-null
        // here because onCreate runs after the fragment is attached.
        mContext = (DashBoardActivity) getActivity();
        // Only the reference held at this moment is kept; if the host later replaces its field,
        // launches from this fragment still use the old object.
        connectionInfoModel = mContext.connectionInfoModel;
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_purple_dashboard, container, false);
        // bindViews must come first, because bindData sets text and visibility on the views it
        // looks up.
        bindViews(view);
        bindData();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Both the search tile and the search icon fall into one branch; ids with no case, such as
        // the refresh icon, reach default and do nothing.
        switch (v.getId()) {
            case R.id.ll_search:
            case R.id.iv_search:
                Intent intent = new Intent(mContext, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                intent.putExtra("media_type", "universal_search");
                startActivity(intent);
                break;
            // Live TV, movies and series all go through openCategory with a fixed media type
            // string that it forwards as the media_type extra.
            case R.id.ll_livetv:
                openCategory("live");
                break;
            case R.id.ll_movies:
                openCategory("movie");
                break;
            case R.id.ll_series:
                openCategory("series");
                break;
            case R.id.ll_epg:
                Intent epgIntent = new Intent(mContext, CategoryListActivity.class);
                epgIntent.putExtra("connectionInfoModel", connectionInfoModel);
                epgIntent.putExtra("media_type", "epg");
                startActivity(epgIntent);
                break;
            case R.id.ll_vpn:
                // Subscribed users open the VPN settings at once. For others, the rewarded-ad
                // dialog appears only when the host has an ad object, in-app subscription is on
                // and CommonMethods reports an ad is available; otherwise both else branches open
                // the same VPN settings screen.
                if (remoteConfigModel.isIs_subscribed()) {
                    Intent vpnIntent = new Intent(mContext, SettingsFragmentActivity.class);
                    vpnIntent.putExtra("connectionInfoModel", connectionInfoModel);
                    vpnIntent.putExtra("req_tag", Config.SETTINGS_VPN);
                    startActivity(vpnIntent);
                } else {
                    if (mContext.rewardedVideoAd != null) {
                        if (mContext.remoteConfigModel.getSub_in_app_status() && CommonMethods.hasRewardedAd(mContext.rewardedVideoAd)) {
                            CommonMethods.showRewardedAdDialog(mContext, mContext.getString(R.string.str_rewarded_unlock_vpn_header), mContext.getString(R.string.str_rewarded_unlock_vpn_text), mContext.rewardedVideoAd);
                        } else {
                            Intent vpnIntent = new Intent(mContext, SettingsFragmentActivity.class);
                            vpnIntent.putExtra("connectionInfoModel", connectionInfoModel);
                            vpnIntent.putExtra("req_tag", Config.SETTINGS_VPN);
                            startActivity(vpnIntent);
                        }
                    } else {
                        Intent vpnIntent = new Intent(mContext, SettingsFragmentActivity.class);
                        vpnIntent.putExtra("connectionInfoModel", connectionInfoModel);
                        vpnIntent.putExtra("req_tag", Config.SETTINGS_VPN);
                        startActivity(vpnIntent);
                    }
                }

                break;
            case R.id.ll_favourite:
                Intent favouriteIntent = new Intent(mContext, UniversalSearchHistoryLiveActivity.class);
                favouriteIntent.putExtra("connectionInfoModel", connectionInfoModel);
                favouriteIntent.putExtra("media_type", "universal_favourite");
                startActivity(favouriteIntent);
                break;
            case R.id.ll_recent:
                Intent recentIntent = new Intent(mContext, UniversalSearchHistoryLiveActivity.class);
                recentIntent.putExtra("connectionInfoModel", connectionInfoModel);
                recentIntent.putExtra("media_type", "universal_history");
                startActivity(recentIntent);
                break;
            case R.id.ll_settings:
                Intent settingsIntent = new Intent(mContext, SettingListActivity.class);
                settingsIntent.putExtra("connectionInfoModel", connectionInfoModel);
                startActivity(settingsIntent);
                break;
            case R.id.ll_catch_up:
                Intent catchUpIntent = new Intent(mContext, CategoryListActivity.class);
                catchUpIntent.putExtra("connectionInfoModel", connectionInfoModel);
                catchUpIntent.putExtra("media_type", "catch_up");
                startActivity(catchUpIntent);
                break;
            case R.id.ll_recording:
                Intent recordingIntent = new Intent(mContext, RecordingActivity.class);
                recordingIntent.putExtra("connectionInfoModel", connectionInfoModel);
                recordingIntent.putExtra("media_type", "catch_up");
                startActivity(recordingIntent);
                break;
            // Switch account and logout run the same reset; bindData decides which of the two
            // icons is visible.
            case R.id.iv_switch_account:
                resetLastLoginPlayList();
                break;
            case R.id.iv_logout:
                resetLastLoginPlayList();
                break;
            case R.id.iv_setting:

                Intent intentSettings;
                // When the TV settings package is installed, its main settings activity is started
                // by explicit component with FLAG_ACTIVITY_NEW_TASK; otherwise the generic system
                // settings action is used.
                if (UtilMethods.appInstalledOrNot(mContext, "com.android.tv.settings")) {
                    intentSettings = new Intent();
                    intentSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentSettings.setComponent(new ComponentName("com.android.tv.settings", "com.android.tv.settings.MainSettings"));
                } else {
                    intentSettings = new Intent(Settings.ACTION_SETTINGS);
                }
                startActivity(intentSettings);
                break;
            case R.id.iv_wifi:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            // The app list and the locked app list open the same settings activity and differ only
            // in the req_tag constant passed.
            case R.id.iv_app_list:
                Intent intent_app_list = new Intent(mContext, SettingsFragmentActivity.class);
                intent_app_list.putExtra("connectionInfoModel", connectionInfoModel);
                intent_app_list.putExtra("req_tag", Config.SETTINGS_APP_LIST);
                startActivity(intent_app_list);
                break;
            case R.id.iv_lock_app_list:
                Intent intent_lock_app_list = new Intent(mContext, SettingsFragmentActivity.class);
                intent_lock_app_list.putExtra("connectionInfoModel", connectionInfoModel);
                intent_lock_app_list.putExtra("req_tag", Config.SETTINGS_APP_PRIVATE_MENU);
                startActivity(intent_lock_app_list);
                break;
            // The upgrade tile opens the settings activity with the remove-ads tag; bindData hides
            // this tile for subscribed users.
            case R.id.ll_upgrade_to_premium:
                Intent upgradeIntent = new Intent(mContext, SettingsFragmentActivity.class);
                upgradeIntent.putExtra("connectionInfoModel", connectionInfoModel);
                upgradeIntent.putExtra("req_tag", Config.SETTINGS_REMOVE_ADS);
                startActivity(upgradeIntent);
                break;
            case R.id.ll_multi_screen:
                Intent multiScreenIntent = new Intent(mContext, MultiScreenActivity.class);
                multiScreenIntent.putExtra("connectionInfoModel", connectionInfoModel);
                startActivity(multiScreenIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Looks up every view in the inflated layout, attaches a FocusAnimation to each icon,
     * registers this fragment as click listener and sets the initial focus.
     */
    private void bindViews(View view) {
        ll_live_tv = view.findViewById(R.id.ll_livetv);
        ll_movies = view.findViewById(R.id.ll_movies);
        ll_series = view.findViewById(R.id.ll_series);
        ll_epg = view.findViewById(R.id.ll_epg);
        ll_vpn = view.findViewById(R.id.ll_vpn);
        ll_recent = view.findViewById(R.id.ll_recent);
        ll_favourite = view.findViewById(R.id.ll_favourite);
        ll_settings = view.findViewById(R.id.ll_settings);
        ll_catch_up = view.findViewById(R.id.ll_catch_up);
        ll_recording = view.findViewById(R.id.ll_recording);
        ll_upgrade_to_premium = view.findViewById(R.id.ll_upgrade_to_premium);
        ll_multi_screen = view.findViewById(R.id.ll_multi_screen);
        ll_search = view.findViewById(R.id.ll_search);
        iv_app_list = view.findViewById(R.id.iv_app_list);
        iv_switch_account = view.findViewById(R.id.iv_switch_account);
        iv_logout = view.findViewById(R.id.iv_logout);
        iv_search = view.findViewById(R.id.iv_search);
        iv_setting = view.findViewById(R.id.iv_setting);
        iv_refresh = view.findViewById(R.id.iv_refresh);
        iv_wifi = view.findViewById(R.id.iv_wifi);
        tv_account_name = view.findViewById(R.id.tv_account_name);
        tv_expire_date = view.findViewById(R.id.tv_expire_date);
        app_logo = view.findViewById(R.id.app_logo);
        iv_lock_app_list = view.findViewById(R.id.iv_lock_app_list);
        // Only the ImageView icons get a FocusAnimation, each with the same 1.7f argument; the
        // LinearLayout tiles are left without one.
        iv_app_list.setOnFocusChangeListener(new FocusAnimation(iv_app_list, 1.7f));
        iv_search.setOnFocusChangeListener(new FocusAnimation(iv_search, 1.7f));
        iv_setting.setOnFocusChangeListener(new FocusAnimation(iv_setting, 1.7f));
        iv_wifi.setOnFocusChangeListener(new FocusAnimation(iv_wifi, 1.7f));
        iv_refresh.setOnFocusChangeListener(new FocusAnimation(iv_refresh, 1.7f));
        iv_logout.setOnFocusChangeListener(new FocusAnimation(iv_logout, 1.7f));
        iv_switch_account.setOnFocusChangeListener(new FocusAnimation(iv_switch_account, 1.7f));
        iv_lock_app_list.setOnFocusChangeListener(new FocusAnimation(iv_lock_app_list, 1.7f));

        ll_search.setOnClickListener(this);
        ll_live_tv.setOnClickListener(this);
        ll_movies.setOnClickListener(this);
        ll_series.setOnClickListener(this);
        ll_epg.setOnClickListener(this);
        ll_vpn.setOnClickListener(this);
        ll_favourite.setOnClickListener(this);
        ll_catch_up.setOnClickListener(this);
        ll_recording.setOnClickListener(this);
        ll_multi_screen.setOnClickListener(this);
        ll_settings.setOnClickListener(this);
        ll_upgrade_to_premium.setOnClickListener(this);
        iv_switch_account.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        ll_recent.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
        iv_wifi.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
        iv_logout.setOnClickListener(this);
        iv_app_list.setOnClickListener(this);
        iv_lock_app_list.setOnClickListener(this);
        // Gives the live TV tile focus at start so remote or D-pad navigation begins there.
        ll_live_tv.requestFocus();

    }

    /**
     * Fills the views from the stored logo, the app type, both config objects and the connection.
     * Later steps overwrite earlier ones, so the order of these blocks decides the final
     * visibility.
     */
    private void bindData() {
        // Loads the logo stored under the "app_logo" key into app_logo, with logo_wide as the
        // fallback drawable.
        CommonMethods.getBitmapFromDataBase(mContext, "app_logo", app_logo, R.drawable.logo_wide);
        remoteConfigModel = MyApplication.getInstance().getPrefManager().getRemoteConfig();
        String app_type = MyApplication.getInstance().getPrefManager().getAppType();

        // First choice between switch account and logout, by app type; the null check runs before
        // equalsIgnoreCase so a missing app type falls to the else branch.
        if (app_type != null && app_type.equalsIgnoreCase("Purple IPTV")) {
            iv_switch_account.setVisibility(View.VISIBLE);
            iv_logout.setVisibility(View.GONE);
        } else {
            iv_switch_account.setVisibility(View.GONE);
            iv_logout.setVisibility(View.VISIBLE);
        }
        // The upgrade tile shows only when all five conditions hold; the null checks come first,
        // so the short-circuit && stops before any method call on a null value.
        if (app_type != null && mContext.remoteConfigModel != null && mContext.remoteConfigModel.getSub_in_app_status() && app_type.equalsIgnoreCase("Purple IPTV") && !mContext.remoteConfigModel.isIs_subscribed()) {
            ll_upgrade_to_premium.setVisibility(View.VISIBLE);
        } else {
            ll_upgrade_to_premium.setVisibility(View.GONE);
        }
        // Without a connection the account name falls back to the unknown string resource.
        if (mContext.connectionInfoModel != null) {
            tv_account_name.setText(mContext.connectionInfoModel.getFriendly_name());
        } else {
            tv_account_name.setText(mContext.getString(R.string.unknown));
        }
        // This block runs only when the stored config exists. It can hide the upgrade tile again
        // and sets the Wi-Fi, settings, app list and private menu icons from their flags.
        if (remoteConfigModel != null) {
            if (remoteConfigModel.isIs_subscribed()) {
                ll_upgrade_to_premium.setVisibility(View.GONE);
            }
            if (remoteConfigModel.isShowWIFI()) {
                iv_wifi.setVisibility(View.VISIBLE);
            } else {
                iv_wifi.setVisibility(View.GONE);
            }
            if (remoteConfigModel.isShowSettings()) {
                iv_setting.setVisibility(View.VISIBLE);
            } else {
                iv_setting.setVisibility(View.GONE);
            }
            if (remoteConfigModel.isShowAppList()) {
                iv_app_list.setVisibility(View.VISIBLE);
            } else {
                iv_app_list.setVisibility(View.GONE);
            }
            if (remoteConfigModel.isPrivate_menu()) {
                iv_lock_app_list.setVisibility(View.VISIBLE);
            } else {
                iv_lock_app_list.setVisibility(View.GONE);
            }
            // Overrides the switch-account/logout choice made from app type above, so when this
            // config exists the app mode decides; equals is called on the returned mode, so that
            // value must be non-null.
            if (remoteConfigModel.getApp_mode().equals("Xstream")) {
                iv_switch_account.setVisibility(View.GONE);
                iv_logout.setVisibility(View.VISIBLE);
            } else {
                iv_switch_account.setVisibility(View.VISIBLE);
                iv_logout.setVisibility(View.GONE);
            }
        }
        // With no connection the expiry text is not set at all and keeps whatever the layout gives
        // it.
        if (mContext.connectionInfoModel != null) {
            long expire_date = mContext.connectionInfoModel.getExpire_date();
            UtilMethods.LogMethod("expire123_", String.valueOf(expire_date));
            // -1 is read as no expiry. Other values are multiplied by 1000 before formatting, so
            // they are treated as seconds: 86400 becomes 86,400,000 ms. An empty formatted result
            // also falls back to the unlimited text.
            if (expire_date != -1) {
                String connectionExpireDate = UtilMethods.getTimeFromMilli(expire_date * 1000, "dd MMM yyyy");
                if (!TextUtils.isEmpty(connectionExpireDate)) {
                    tv_expire_date.setText(connectionExpireDate);
                } else {
                    tv_expire_date.setText(mContext.getString(R.string.str_unlimited));
                }
            } else {
                tv_expire_date.setText(mContext.getString(R.string.str_unlimited));
            }
        }
    }

    /**
     * Opens the category list for a stream type. Portal connections first check whether local data
     * exists and go to the fetch screen when it does not.
     */
    private void openCategory(String stream_type) {
        // Non-portal or null connections skip the check and open the category list directly, even
        // if no data is stored.
        if (connectionInfoModel != null && connectionInfoModel.getType().equals("portal")) {
            // Portal accounts: open the category list only if data for this type is already stored
            new AsyncTask<Void, Void, Void>() {
                // Written in doInBackground and read in onPostExecute; AsyncTask runs the second
                // on the main thread after the first returns, so the value set there is the one
                // seen.
                boolean isDataAvailable = false;

                @Override
                protected Void doInBackground(Void... unused) {
                    if (connectionInfoModel.getType().equals("portal")) {
                        if (stream_type.equals("live")) {
                            // Each branch counts rows for this connection's uid, and any count
                            // above zero sets the flag; a stream type other than the three named
                            // leaves it false.
                            if (DatabaseRoom.with(mContext).getTotalLiveChannels(connectionInfoModel.getUid()) > 0L) {
                                isDataAvailable = true;
                            }
                        } else if (stream_type.equals("movie")) {
                            if (DatabaseRoom.with(mContext).getTotalVod(connectionInfoModel.getUid()) > 0L) {
                                isDataAvailable = true;
                            }
                        } else if (stream_type.equals("series")) {
                            if (DatabaseRoom.with(mContext).getTotalSeries(connectionInfoModel.getUid()) > 0L) {
                                isDataAvailable = true;
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                    super.onPostExecute(unused);
                    // With stored data the category list opens; otherwise FetchDataActivity gets
                    // the same connection and media type, plus fromMain set to true.
                    if (isDataAvailable) {
                        Intent categoryIntent = new Intent(mContext, CategoryListActivity.class);
                        categoryIntent.putExtra("connectionInfoModel", connectionInfoModel);
                        categoryIntent.putExtra("media_type", stream_type);
                        startActivity(categoryIntent);
                    } else {
                        Intent intent = new Intent(mContext, FetchDataActivity.class);
                        intent.putExtra("connectionInfoModel", connectionInfoModel);
                        intent.putExtra("fromMain", true);
                        intent.putExtra("media_type", stream_type);
                        startActivity(intent);
                    }

                }

            }.execute();
        } else {
            Intent intent = new Intent(mContext, CategoryListActivity.class);
            intent.putExtra("connectionInfoModel", connectionInfoModel);
            intent.putExtra("media_type", stream_type);
            startActivity(intent);
        }
    }

    /**
     * Clears stored login state off the main thread, then opens a login screen and finishes the
     * host so Back does not return to this dashboard.
     */
    public void resetLastLoginPlayList() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // In the app mode checked here every stored connection is deleted; in any other
                // mode, or with no config, only the last-login playlist mark is reset.
                if (remoteConfigModel != null && remoteConfigModel.getApp_mode().equals("Xstream")) {
                    DatabaseRoom.with(mContext).deleteAllConnection();
                } else {
                    DatabaseRoom.with(mContext).resetLastLoginPlayList();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Repeats the same check on the main thread to pick the login screen that matches
                // the reset done in the background: the custom login for that mode, the playlist
                // login otherwise.
                if (remoteConfigModel != null && remoteConfigModel.getApp_mode().equals("Xstream")) {
                    Intent intent = new Intent(mContext, CustomLoginActivity.class);
                    startActivity(intent);
                    mContext.finish();
                } else {
                    Intent intent = new Intent(mContext, PlaylistLoginActivity.class);
                    startActivity(intent);
                    mContext.finish();
                }
            }
        }.execute();
    }

}
