/*
 * Builds the main dashboard screen, made of tiles and header icons, inside its host dashboard
 * activity, and turns each tap into a launch of another screen. onCreate takes the host activity
 * and its connection record. onCreateView inflates the layout, bindViews looks up, labels and
 * wires every view, and bindData fills in the logo, account name, expiry date and which optional
 * icons show. onClick routes by view id, mostly to activities that receive the connection record.
 * Live, movie and series taps go through openCategory, and logout or account switching go through
 * resetLastLoginPlayList; both run their database work on a background task before navigating.
 */
package com.dorvobex.iptv.player.fragments;

import android.annotation.SuppressLint;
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
import com.dorvobex.iptv.player.views.MastermindDashboardTextView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DashboardMastermindFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DashboardMastermindFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys that newInstance writes the two strings under and that onCreate reads them back
     * from.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copies of the two factory arguments, filled in onCreate only when arguments were set,
     * otherwise left null.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Dashboard tiles; bindViews gives each one its label, icon and icon size, and registers this
     * fragment as its click listener.
     */
    private MastermindDashboardTextView ll_search, ll_epg, ll_account, ll_settings, ll_vpn, ll_recording, ll_favourite, ll_movies, ll_app_list;
    private MastermindDashboardTextView ll_multi_screen, ll_live_tv, ll_series, ll_recent, ll_catch_up;
    private ImageView app_logo, iv_logout, iv_search, iv_wifi, iv_refresh, iv_setting, iv_switch_account, iv_app_list, iv_lock_app_list;
    private TextView tv_account_name, tv_expire_date;
    /**
     * Read from the preference manager in bindData, so it is null until the view has been created.
     * onClick reads it for the VPN tile, and resetLastLoginPlayList reads it to choose between
     * deleting connections and resetting the last login.
     */
    private RemoteConfigModel remoteConfigModel;
    /**
     * Host activity, set in onCreate so it is ready before onCreateView and bindViews use it for
     * strings, resources and intents.
     */
    private DashBoardActivity mContext;
    /**
     * Connection record taken from the host in onCreate and passed as the "connectionInfoModel"
     * extra to nearly every screen launched from here; it may be null.
     */
    private ConnectionInfoModel connectionInfoModel;

    public DashboardMastermindFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DashboardMastermind.
     */
    public static DashboardMastermindFragment newInstance(String param1, String param2) {
        // For example, newInstance("a", "b") stores param1=a and param2=b in the fragment's
        // arguments Bundle, which the framework restores if the fragment is recreated.
        DashboardMastermindFragment fragment = new DashboardMastermindFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the fragment is hosted by DashBoardActivity; any other host makes it
        // throw ClassCastException.
        mContext = (DashBoardActivity) getActivity();
        // Snapshot taken once here and used by onClick and openCategory, while bindData reads
        // mContext.connectionInfoModel directly.
        connectionInfoModel = mContext.connectionInfoModel;

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_dashboard_mastermind, container, false);

        // bindViews must run before bindData, which writes into the views that bindViews looks up.
        bindViews(view);
        bindData();
        return view;
    }

    @Override
    public void onClick(View v) {

        // Each view id maps to one action, and ids that have no case do nothing.
        switch (v.getId()) {

            // The intent variable declared in this case is reused by later cases, because all
            // cases of a switch share one scope.
            case R.id.ll_settings:
                Intent intent = new Intent(mContext, SettingListActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                startActivity(intent);
                break;

            case R.id.ll_vpn:
                // The rewarded-ad dialog appears only when the user is not subscribed, a rewarded
                // ad object exists, in-app subscription status is on in the activity's config, and
                // CommonMethods reports an ad is available. If any of these fails, the VPN
                // settings screen opens directly. The subscription flag comes from this fragment's
                // config and the status from the activity's config.
                if (!remoteConfigModel.isIs_subscribed() && mContext.rewardedVideoAd != null &&
                        mContext.remoteConfigModel.getSub_in_app_status() && CommonMethods.hasRewardedAd(mContext.rewardedVideoAd)) {

                    CommonMethods.showRewardedAdDialog(mContext,
                            mContext.getString(R.string.str_rewarded_unlock_vpn_header),
                            mContext.getString(R.string.str_rewarded_unlock_vpn_text),
                            mContext.rewardedVideoAd);
                } else {
                    intent = new Intent(mContext, SettingsFragmentActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfoModel);
                    intent.putExtra("req_tag", Config.SETTINGS_VPN);
                    startActivity(intent);
                }
                break;

            // The dashboard tile and the header icon fall through to the same universal search
            // launch.
            case R.id.ll_search:
            case R.id.iv_search:
                intent = new Intent(mContext, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                intent.putExtra("media_type", "universal_search");
                startActivity(intent);
                break;

            // The tile and the header icon share the app list launch through fall-through.
            case R.id.ll_app_list:
            case R.id.iv_app_list:
                intent = new Intent(mContext, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                intent.putExtra("req_tag", Config.SETTINGS_APP_LIST);
                startActivity(intent);
                break;

            // Same settings host as the app list, but with the private menu request tag.
            case R.id.iv_lock_app_list:
                intent = new Intent(mContext, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                intent.putExtra("req_tag", Config.SETTINGS_APP_PRIVATE_MENU);
                startActivity(intent);
                break;

            case R.id.ll_account:
                intent = new Intent(mContext, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                intent.putExtra("req_tag", Config.SETTINGS_ACCOUNT_INFO);
                startActivity(intent);
                break;

            case R.id.ll_upgrade_to_premium:
                intent = new Intent(mContext, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                intent.putExtra("req_tag", Config.SETTINGS_REMOVE_ADS);
                startActivity(intent);
                break;

            // When the TV settings package is installed, its main settings activity is targeted by
            // explicit component.
            case R.id.iv_setting:
                if (UtilMethods.appInstalledOrNot(mContext, "com.android.tv.settings")) {
                    intent = new Intent();
                    // NEW_TASK makes the settings screen start in its own task, separate from this
                    // app's stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(new ComponentName(
                            "com.android.tv.settings",
                            "com.android.tv.settings.MainSettings"));
                } else {
                    // Otherwise the generic system settings action is used, which any device
                    // settings app can answer.
                    intent = new Intent(Settings.ACTION_SETTINGS);
                }
                startActivity(intent);
                break;

            // Live, movie and series go through openCategory, which may detour through the fetch
            // screen. Catch-up and EPG open the category list directly.
            case R.id.ll_livetv:
                openCategory("live");
                break;

            case R.id.ll_movies:
                openCategory("movie");
                break;

            case R.id.ll_catch_up:
                intent = new Intent(mContext, CategoryListActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                intent.putExtra("media_type", "catch_up");
                startActivity(intent);
                break;

            case R.id.ll_recording:
                intent = new Intent(mContext, RecordingActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                intent.putExtra("media_type", "catch_up");
                startActivity(intent);
                break;

            case R.id.ll_series:
                openCategory("series");
                break;

            case R.id.ll_epg:
                intent = new Intent(mContext, CategoryListActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                intent.putExtra("media_type", "epg");
                startActivity(intent);
                break;

            case R.id.ll_multi_screen:
                intent = new Intent(mContext, MultiScreenActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                startActivity(intent);
                break;

            case R.id.ll_recent:
                intent = new Intent(mContext, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                intent.putExtra("media_type", "universal_history");
                startActivity(intent);
                break;

            case R.id.ll_favourite:
                intent = new Intent(mContext, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                intent.putExtra("media_type", "universal_favourite");
                startActivity(intent);
                break;

            // Opens the system Wi-Fi settings screen.
            case R.id.iv_wifi:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;

            // Switch account and logout run the same reset; bindData decides which of the two
            // icons is visible.
            case R.id.iv_switch_account:
                resetLastLoginPlayList();
                break;

            case R.id.iv_logout:
                resetLastLoginPlayList();
                break;
        }
    }

    /**
     * Looks up every view, sets each tile's label, text size, icon and icon size, attaches focus
     * listeners to the header icons, and routes all clicks to onClick.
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
        ll_multi_screen = view.findViewById(R.id.ll_multi_screen);
        ll_search = view.findViewById(R.id.ll_search);
        ll_app_list = view.findViewById(R.id.ll_app_list);
        ll_account = view.findViewById(R.id.ll_account);

        iv_lock_app_list = view.findViewById(R.id.iv_lock_app_list);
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

        // getDimension returns pixels as a float, and the int cast truncates, so 50.7 becomes 50.
        // The second argument is 17 for most tiles and 15 for favourites and recording.
        ll_live_tv.setTextAndSize(mContext.getString(R.string.str_dashboard_live_tv), 17, R.drawable.new_ic_tv, (int) mContext.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_50));
        ll_movies.setTextAndSize(mContext.getString(R.string.str_dashboard_movie), 17, R.drawable.new_ic_movies, (int) mContext.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_20));
        ll_series.setTextAndSize(mContext.getString(R.string.str_dashboard_series), 17, R.drawable.new_ic_series, (int) mContext.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_20));
        ll_vpn.setTextAndSize(mContext.getString(R.string.str_dashboard_vpn), 17, R.drawable.ic_settings_vpn_svg, (int) mContext.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_20));
        ll_app_list.setTextAndSize(mContext.getString(R.string.str_dashboard_app_list), 17, R.drawable.ic_settings_app, (int) mContext.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_20));
        ll_epg.setTextAndSize(mContext.getString(R.string.str_dashboard_epg), 17, R.drawable.new_ic_epg, (int) mContext.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        ll_recent.setTextAndSize(mContext.getString(R.string.str_dashboard_recents), 17, R.drawable.new_ic_history, (int) mContext.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        ll_favourite.setTextAndSize(mContext.getString(R.string.str_dashboard_favourites), 15, R.drawable.new_ic_favourites, (int) mContext.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        ll_settings.setTextAndSize(mContext.getString(R.string.str_dashboard_settings), 17, R.drawable.new_ic_settings, (int) mContext.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        ll_catch_up.setTextAndSize(mContext.getString(R.string.str_dashboard_catch_up), 17, R.drawable.new_ic_catch_up, (int) mContext.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        ll_recording.setTextAndSize(mContext.getString(R.string.str_dashboard_recording), 15, R.drawable.new_ic_recording, (int) mContext.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        ll_multi_screen.setTextAndSize(mContext.getString(R.string.str_dashboard_multi_screen), 17, R.drawable.new_ic_multi_screen, (int) mContext.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        ll_search.setTextAndSize(mContext.getString(R.string.str_search), 17, R.drawable.ic_search_svg, (int) mContext.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        ll_account.setTextAndSize(mContext.getString(R.string.settings_acc), 17, R.drawable.ic_dashboard_acc_info, (int) mContext.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));

        // Each header icon gets its own FocusAnimation bound to that view, all with the same 1.7f
        // factor.
        iv_app_list.setOnFocusChangeListener(new FocusAnimation(iv_app_list, 1.7f));
        iv_search.setOnFocusChangeListener(new FocusAnimation(iv_search, 1.7f));
        iv_setting.setOnFocusChangeListener(new FocusAnimation(iv_setting, 1.7f));
        iv_wifi.setOnFocusChangeListener(new FocusAnimation(iv_wifi, 1.7f));
        iv_refresh.setOnFocusChangeListener(new FocusAnimation(iv_refresh, 1.7f));
        iv_logout.setOnFocusChangeListener(new FocusAnimation(iv_logout, 1.7f));
        iv_switch_account.setOnFocusChangeListener(new FocusAnimation(iv_switch_account, 1.7f));
        iv_lock_app_list.setOnFocusChangeListener(new FocusAnimation(iv_lock_app_list, 1.7f));

        // Every tile and icon uses this fragment as its listener, so the switch in onClick is the
        // single dispatch point.
        ll_app_list.setOnClickListener(this);

        ll_account.setOnClickListener(this);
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
        iv_switch_account.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        ll_recent.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
        iv_wifi.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
        iv_logout.setOnClickListener(this);
        iv_app_list.setOnClickListener(this);
        iv_lock_app_list.setOnClickListener(this);

        // Gives the live TV tile focus first when the screen opens.
        ll_live_tv.requestFocus();
    }

    private void bindData() {

        // Loads the logo stored in the database under the key "app_logo", falling back to the
        // bundled wide logo drawable.
        CommonMethods.getBitmapFromDataBase(mContext, "app_logo", app_logo, R.drawable.logo_wide);

        remoteConfigModel = MyApplication.getInstance().getPrefManager().getRemoteConfig();

        // First pass at switch-account versus logout visibility, based on the app type. It is
        // overridden below whenever a remote config exists.
        String appType = MyApplication.getInstance().getPrefManager().getAppType();
        if (appType != null && appType.equalsIgnoreCase("Purple IPTV")) {
            iv_switch_account.setVisibility(View.VISIBLE);
            iv_logout.setVisibility(View.GONE);
        } else {
            iv_switch_account.setVisibility(View.GONE);
            iv_logout.setVisibility(View.VISIBLE);
        }

        // Shows the connection's friendly name, or the "unknown" string when the host has no
        // connection.
        if (mContext.connectionInfoModel != null)
            tv_account_name.setText(mContext.connectionInfoModel.getFriendly_name());
        else
            tv_account_name.setText(mContext.getString(R.string.unknown));

        // With no remote config, the Wi-Fi, settings, app list and lock icons keep the visibility
        // given in the layout. Only the switch/logout pair has already been set by the app type
        // check.
        if (remoteConfigModel != null) {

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
                ll_app_list.setVisibility(View.VISIBLE);
            } else {
                ll_app_list.setVisibility(View.GONE);
            }

            if (remoteConfigModel.isPrivate_menu()) {
                iv_lock_app_list.setVisibility(View.VISIBLE);
            } else {
                iv_lock_app_list.setVisibility(View.GONE);
            }

            // This overrides the app type decision above. For example, a matching app type first
            // shows switch-account, but this fixed mode value then hides it and shows logout.
            if (remoteConfigModel.getApp_mode().equals("Xstream")) {
                iv_switch_account.setVisibility(View.GONE);
                iv_logout.setVisibility(View.VISIBLE);
            } else {
                iv_switch_account.setVisibility(View.VISIBLE);
                iv_logout.setVisibility(View.GONE);
            }

        }

        // Without a connection, the expiry text keeps whatever the layout defines.
        if (mContext.connectionInfoModel != null) {
            long expire_date = mContext.connectionInfoModel.getExpire_date();
            UtilMethods.LogMethod("expire123_", String.valueOf(expire_date));

            // -1 marks no expiry. Any other value is treated as seconds and multiplied by 1000 for
            // milliseconds, so 1,700,000,000 becomes 1,700,000,000,000 before formatting as "dd
            // MMM yyyy".
            if (expire_date != -1) {
                String expiry = UtilMethods.getTimeFromMilli(expire_date * 1000L, "dd MMM yyyy");
                // If the formatter returns an empty string, "unlimited" is shown instead of a
                // blank field.
                if (!TextUtils.isEmpty(expiry)) {
                    tv_expire_date.setText(expiry);
                } else {
                    tv_expire_date.setText(mContext.getString(R.string.str_unlimited));
                }
            } else {
                tv_expire_date.setText(mContext.getString(R.string.str_unlimited));
            }
        }
    }

    /**
     * Open category from main screen if data present in db
     * or open new activity to fetch data then open category.
     *
     * @param stream_type the category type
     */
    @SuppressLint("StaticFieldLeak")
    private void openCategory(String stream_type) {

        // Only portal connections check the local database first; every other type, including a
        // null connection, opens the category list straight away.
        if (connectionInfoModel != null && connectionInfoModel.getType().equals("portal")) {

            // doInBackground runs the count queries on a worker thread, and onPostExecute starts
            // the activity back on the main thread.
            new AsyncTask<Void, Void, Void>() {
                // Set on the worker thread and read in onPostExecute to choose the next screen.
                boolean isDataAvailable = false;

                @Override
                protected Void doInBackground(Void... voids) {

                    // Any stream_type other than live, movie or series leaves the flag false, so
                    // the fetch screen opens.
                    if (connectionInfoModel.getType().equals("portal")) {
                        if (stream_type.equals("live")) {
                            // A count above zero for this connection's uid means channels were
                            // already stored; for example, 0 leads to the fetch screen and 120 to
                            // the category list.
                            if (DatabaseRoom.with(mContext).getTotalLiveChannels(connectionInfoModel.getUid()) > 0) {
                                isDataAvailable = true;
                            }
                        } else if (stream_type.equals("movie")) {
                            if (DatabaseRoom.with(mContext).getTotalVod(connectionInfoModel.getUid()) > 0) {
                                isDataAvailable = true;
                            }
                        } else if (stream_type.equals("series")) {
                            if (DatabaseRoom.with(mContext).getTotalSeries(connectionInfoModel.getUid()) > 0) {
                                isDataAvailable = true;
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    // Stored data goes straight to the category list. Otherwise the fetch screen
                    // receives the same connection and media type, plus fromMain set to true.
                    if (isDataAvailable) {
                        Intent intent = new Intent(mContext, CategoryListActivity.class);
                        intent.putExtra("connectionInfoModel", connectionInfoModel);
                        intent.putExtra("media_type", stream_type);
                        startActivity(intent);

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

    @SuppressLint("StaticFieldLeak")
    public void resetLastLoginPlayList() {

        // The database change runs on a worker thread, and navigation happens afterwards in
        // onPostExecute on the main thread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                // In this fixed app mode, every saved connection is deleted. In other modes only
                // the last-login playlist state is reset, so saved playlists remain.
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

                // The same condition is evaluated again to pick the login screen that matches the
                // database change just made.
                if (remoteConfigModel != null && remoteConfigModel.getApp_mode().equals("Xstream")) {
                    Intent intent = new Intent(mContext, CustomLoginActivity.class);
                    startActivity(intent);
                    // Finishing the host removes the dashboard from the back stack, so Back from
                    // the login screen does not return to it.
                    mContext.finish();

                } else {
                    // Outside the fixed mode, the playlist login screen opens to choose from the
                    // remaining saved playlists.
                    Intent intent = new Intent(mContext, PlaylistLoginActivity.class);
                    startActivity(intent);
                    mContext.finish();
                }
            }

        }.execute();
    }
}
