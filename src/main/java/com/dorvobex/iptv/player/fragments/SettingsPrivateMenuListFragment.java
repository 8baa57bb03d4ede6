/*
 * Shows a grid of private-menu apps read from the local database and launches one when tapped.
 * bindData starts a task whose onPreExecute hides the grid and error text and shows the progress
 * bar. Its doInBackground reads the list, and its onPostExecute hides the progress bar and passes
 * the list to setPrivateMenuRecycler. A non-empty list fills a six-column grid, while a null or
 * empty list shows the error text instead. Tapping an item tries the app's launch intent first and
 * falls back to opening the item's URL.
 */
package com.dorvobex.iptv.player.fragments;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.GridLayoutManager;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.SettingsFragmentActivity;
import com.dorvobex.iptv.player.adapters.PrivateMenuListAdapter;
import com.dorvobex.iptv.player.common.CommonMethods;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.models.PrivateMenuModel;

import java.util.List;

public class SettingsPrivateMenuListFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Host activity cast in onCreate; used as context for the database, the package manager and
     * the adapter.
     */
    private SettingsFragmentActivity mContext;
    private String mParam1;
    private String mParam2;

    public static SettingsPrivateMenuListFragment newInstance(String param1, String param2) {
        SettingsPrivateMenuListFragment fragment = new SettingsPrivateMenuListFragment();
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

    /**
     * A leanback grid; on television devices its own column count is used instead of a layout
     * manager.
     */
    private VerticalGridView recycler_app_list;
    private ProgressBar progressBar;
    private TextView text_error;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_private_menu, container, false);
        bindView(view);
        bindData();
        return view;
    }

    private void bindView(View view) {
        recycler_app_list = view.findViewById(R.id.recycler_app_list);
        progressBar = view.findViewById(R.id.progressBar);
        text_error = view.findViewById(R.id.text_error);
    }

    private void bindData() {
        new getInstalledExternalPlayerTask().execute();
    }

    /**
     * The list field carries the query result from doInBackground to onPostExecute within one run.
     */
    private class getInstalledExternalPlayerTask extends AsyncTask<Void, Void, Void> {
        private List<PrivateMenuModel> mPrivateMenuList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            recycler_app_list.setVisibility(View.GONE);
            text_error.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Gives focus to the progress bar while the grid and error text are hidden.
            progressBar.requestFocus();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread, so no views are touched here.
            mPrivateMenuList = DatabaseRoom.with(mContext).getPrivateMenuList();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            setPrivateMenuRecycler(mPrivateMenuList);
        }
    }

    private void setPrivateMenuRecycler(List<PrivateMenuModel> mPrivateMenuList) {
        // Both null and an empty list lead to the error branch.
        if (mPrivateMenuList != null && mPrivateMenuList.size() > 0) {
            recycler_app_list.setVisibility(View.VISIBLE);
            PrivateMenuListAdapter adapter = new PrivateMenuListAdapter(mContext, mPrivateMenuList, new PrivateMenuListAdapter.adapterClick() {
                @Override
                public void onClick(PrivateMenuListAdapter.ExternalPlayerViewHolder holder, int position) {
                    // Reads the same list the adapter was built from, so positions line up.
                    PrivateMenuModel model = mPrivateMenuList.get(position);
                    // Any exception thrown while getting or starting the launch intent falls
                    // through to the catch. The fallback there opens the item's URL with
                    // ACTION_VIEW and is not itself guarded.
                    try {
                        Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(model.getAddition_app_pkg());
                        mContext.startActivity(launchIntent);
                    } catch (Exception e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getAddition_app_url()));
                        mContext.startActivity(intent);
                    }
                }

                // Long press is accepted but does nothing.
                @Override
                public void onLongPressed(PrivateMenuListAdapter.ExternalPlayerViewHolder holder, int position) {

                }
            });
            // Both branches give six columns: setNumColumns on television, and a six-span
            // GridLayoutManager elsewhere.
            if (CommonMethods.checkIsTelevision(mContext))
                recycler_app_list.setNumColumns(6);
            else
                recycler_app_list.setLayoutManager(new GridLayoutManager(mContext, 6));
            recycler_app_list.setAdapter(adapter);
        } else {
            recycler_app_list.setVisibility(View.GONE);
            text_error.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when the FLAG_SYSTEM bit is set in the application's flags.
     */
    private boolean isSystemPackage(ApplicationInfo applicationInfo) {
        return ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }
}
