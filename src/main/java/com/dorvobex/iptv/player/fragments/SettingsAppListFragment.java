/*
 * Shows one of several settings pages chosen by the req_tag argument: onCreate reads the tag,
 * onCreateView binds the views and bindData fills the page for that tag. The language, account
 * info and remove-ads pages are built directly on the main thread. Any other tag runs
 * InstalledAppsTask, which queries the package manager in the background and hands the app list to
 * an ExternalPlayerAdapter. A click on a row then either launches the app or toggles its saved
 * external-player entry, again off the main thread. The buy and back buttons share one click
 * handler.
 */
package com.dorvobex.iptv.player.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.SettingsFragmentActivity;
import com.dorvobex.iptv.player.adapters.ExternalPlayerAdapter;
import com.dorvobex.iptv.player.adapters.LanguageAdapter;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.ExternalPlayerModel;
import com.dorvobex.iptv.player.models.LanguageModel;
import com.dorvobex.iptv.player.utils.Config;
import com.dorvobex.iptv.player.utils.UtilMethods;
import com.dorvobex.iptv.stub.BillingStandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings pages without a fragment of their own. Lists: language (a click saves the
 * language code, shown from the next screen on), external players (installed apps that play video;
 * a click adds the app to the saved external players or removes it) and app list (installed
 * launchable apps; a click starts one). Text: account info (the connection's name, type, server,
 * username and expiry) and remove ads (a purchase through the billing stand-in; paid turns the
 * ads off).
 */
public class SettingsAppListFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the page tag and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "req_tag";

    /**
     * Page tag that decides what bindData builds and, for the installed-apps pages, which query
     * InstalledAppsTask runs.
     */
    private String req_tag;
    /**
     * Host activity, cast once in onCreate; the account and remove-ads pages read its
     * connectionInfoModel and remoteConfigModel.
     */
    private SettingsFragmentActivity mContext;
    private RecyclerView recycler_list;
    private TextView text_info, tv_btn_buy, tv_btn_back;

    /**
     * Keeps the tag in the arguments bundle rather than a field set from outside, so it is still
     * there when the fragment is recreated and onCreate reads it again.
     */
    public static SettingsAppListFragment newInstance(String req_tag) {
        SettingsAppListFragment fragment = new SettingsAppListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, req_tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means the fragment works only when hosted by SettingsFragmentActivity; any
        // other host throws ClassCastException here.
        mContext = (SettingsFragmentActivity) getActivity();
        if (getArguments() != null) {
            req_tag = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_app_list, container, false);
        // Views must be bound before bindData, which writes into text_info, tv_btn_buy and
        // recycler_list.
        bindViews(view);
        bindData();
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_btn_buy:
                // After a successful purchase the ads flag is cleared if a remote config is
                // loaded, the buy button is hidden so it cannot be pressed again, and a
                // confirmation replaces the text. A failed purchase only changes the text.
                if (BillingStandIn.purchaseRemoveAds()) {
                    if (mContext.remoteConfigModel != null) mContext.remoteConfigModel.setShowAds(false);
                    tv_btn_buy.setVisibility(View.GONE);
                    text_info.setText(R.string.stg_purchase_done);
                } else {
                    text_info.setText(R.string.stg_purchase_failed);
                }
                break;
            case R.id.tv_btn_back:
                // Back closes the whole host activity, not just this page.
                mContext.finish();
                break;
        }
    }

    private void bindViews(View view) {
        recycler_list = view.findViewById(R.id.recycler_list);
        text_info = view.findViewById(R.id.text_info);
        tv_btn_buy = view.findViewById(R.id.tv_btn_buy);
        tv_btn_back = view.findViewById(R.id.tv_btn_back);
        // The list needs a layout manager before any adapter is set, including the adapter that
        // InstalledAppsTask sets later.
        recycler_list.setLayoutManager(new LinearLayoutManager(mContext));
        tv_btn_buy.setOnClickListener(this);
        tv_btn_back.setOnClickListener(this);
    }

    private void bindData() {
        // Any tag other than the three named pages, such as the app list or the external players
        // page, falls to the default branch.
        switch (req_tag) {
            case Config.SETTINGS_LANGUAGE:
                ArrayList<LanguageModel> languages = new ArrayList<>();
                languages.add(new LanguageModel("English", "en"));
                languages.add(new LanguageModel("Français", "fr"));
                // The click handler looks up the language by adapter position in the same list the
                // adapter shows, so position 0 saves en and position 1 saves fr.
                recycler_list.setAdapter(new LanguageAdapter(mContext, languages, (holder, position) -> {
                    MyApplication.getInstance().getPrefManager().setLanguageCode(languages.get(position).getCode());
                    Toast.makeText(mContext, mContext.getString(R.string.stg_language_saved), Toast.LENGTH_LONG).show();
                }));
                break;
            case Config.SETTINGS_ACCOUNT_INFO:
                ConnectionInfoModel model = mContext.connectionInfoModel;
                // expire_date is in seconds; -1 means no expiry
                String expiry = model.getExpire_date() == -1 ? mContext.getString(R.string.str_unlimited)
                        : UtilMethods.getTimeFromMilli(model.getExpire_date() * 1000, "dd-MM-yyyy");
                // The five values fill the stg_account_text format in this order: name, type,
                // server URL, username, expiry. The expiry is seconds times 1000, for example 3600
                // becomes 3600000 ms before formatting.
                text_info.setText(mContext.getString(R.string.stg_account_text, model.getFriendly_name(), model.getType(),
                        model.getDomain_url(), model.getUsername(), expiry));
                break;
            case Config.SETTINGS_REMOVE_ADS:
                text_info.setText(R.string.stg_remove_ads_text);
                // Only this page makes the buy button visible; onClick hides it again after a
                // successful purchase.
                tv_btn_buy.setVisibility(View.VISIBLE);
                break;
            default:
                // The package manager queries run in an AsyncTask, and the result is applied in
                // onPostExecute on the main thread.
                new InstalledAppsTask().execute();
        }
    }

    /** Reads the installed apps of the page off the main thread. */
    private class InstalledAppsTask extends AsyncTask<Void, Void, List<ExternalPlayerModel>> {
        /**
         * Fixed from req_tag when the task is constructed; both the query in doInBackground and
         * the click action in onPostExecute use it.
         */
        private final boolean isAppList = req_tag.equals(Config.SETTINGS_APP_LIST);

        @Override
        protected List<ExternalPlayerModel> doInBackground(Void... voids) {
            PackageManager pm = mContext.getPackageManager();
            List<ResolveInfo> resolveInfos = new ArrayList<>();
            if (isAppList) {
                // Leanback launcher apps are added before regular launcher apps. An app listed by
                // both queries therefore takes its label from the leanback entry, and the later
                // duplicate is skipped.
                resolveInfos.addAll(pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER), 0));
                resolveInfos.addAll(pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0));
            } else {
                resolveInfos.addAll(pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://localhost/stream"), "video/*"), 0));
            }
            List<String> packages = new ArrayList<>();
            // Seeding the list with this app's own package keeps the app out of both lists.
            packages.add(mContext.getPackageName());
            List<ExternalPlayerModel> apps = new ArrayList<>();
            for (ResolveInfo info : resolveInfos) {
                // Keeps one entry per package: a package already seen, through another activity or
                // the other launcher query, is skipped. For example, A (leanback), A (launcher), B
                // gives A, B.
                if (packages.contains(info.activityInfo.packageName)) continue;
                packages.add(info.activityInfo.packageName);
                ExternalPlayerModel model = new ExternalPlayerModel();
                model.setPlayer_name(info.loadLabel(pm).toString());
                model.setPlayer_package_name(info.activityInfo.packageName);
                apps.add(model);
            }
            return apps;
        }

        @Override
        protected void onPostExecute(List<ExternalPlayerModel> apps) {
            // An empty result only sets the message; the adapter is still set, with no rows.
            if (apps.isEmpty()) text_info.setText(R.string.stg_no_apps);
            recycler_list.setAdapter(new ExternalPlayerAdapter(mContext, apps, new ExternalPlayerAdapter.BluetoothClickInterface() {
                @Override
                public void onClick(ExternalPlayerAdapter.ExternalPlayerViewHolder holder, int position) {
                    // The app list page launches the clicked app, while the players page toggles
                    // it among the saved players.
                    if (isAppList)
                        startApp(apps.get(position).getPlayer_package_name());
                    else
                        togglePlayer(apps.get(position));
                }

                // Selection and long press do nothing on these pages.
                @Override
                public void onSelected(ExternalPlayerAdapter.ExternalPlayerViewHolder holder, int position, boolean isSelected) {
                }

                @Override
                public void onLongPressed(ExternalPlayerAdapter.ExternalPlayerViewHolder holder, int position) {
                }
            }));
        }
    }

    private void startApp(String packageName) {
        PackageManager pm = mContext.getPackageManager();
        // Prefers the TV launch intent and falls back to the regular launcher intent for apps that
        // have no TV one.
        Intent intent = pm.getLeanbackLaunchIntentForPackage(packageName);
        startActivity(intent != null ? intent : pm.getLaunchIntentForPackage(packageName));
    }

    /** Removes the app from the saved players when it is there, else adds it. */
    private void togglePlayer(ExternalPlayerModel app) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // Matches on package name, so only the first saved entry with that package is
                // deleted and the task returns false. When there is no match, the app is inserted
                // and the task returns true.
                for (ExternalPlayerModel saved : DatabaseRoom.with(mContext).getAllExternalPlayer()) {
                    if (saved.getPlayer_package_name().equals(app.getPlayer_package_name())) {
                        // Deletes by the saved row's uid because the clicked model was built from
                        // the package query and never had a uid set.
                        DatabaseRoom.with(mContext).deleteExternalPlayer(saved.getUid());
                        return false;
                    }
                }
                DatabaseRoom.with(mContext).insertExternalPlayer(app);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean added) {
                // Runs on the main thread with the flag from doInBackground: true shows the added
                // message, false the removed one.
                Toast.makeText(mContext, mContext.getString(added ? R.string.stg_player_added : R.string.stg_player_removed), Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }
}
