/*
 * Lets the user choose which player app handles each of five content types: live TV, movies,
 * series, EPG and private media. Each type is shown as a label, and tapping a label reads the
 * stored external players off the main thread. A drop-down popup then opens on that label, listing
 * the default player, each player's package name and a close entry. Picking an entry saves it to
 * the preference that matches the label and shows the app name on the label. The shared
 * popupWindow field means a new popup replaces any open one. Reset writes the default back to all
 * five preferences, and the header add button opens the external-player settings screen.
 */
package com.dorvobex.iptv.player.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.SettingsFragmentActivity;
import com.dorvobex.iptv.player.adapters.PopupAdapter;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.ExternalPlayerModel;
import com.dorvobex.iptv.player.utils.Config;
import com.dorvobex.iptv.player.utils.UtilMethods;

import java.util.ArrayList;
import java.util.List;

public class SettingsPlayerSelectionFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Host activity, cast in onCreate; later code reads its header_view and connectionInfoModel,
     * so the fragment only works inside a SettingsFragmentActivity.
     */
    private SettingsFragmentActivity mContext;
    private String mParam1;
    private String mParam2;


    public static SettingsPlayerSelectionFragment newInstance(String param1, String param2) {
        SettingsPlayerSelectionFragment fragment = new SettingsPlayerSelectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        mContext = (SettingsFragmentActivity) getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    private TextView ps_tv_live_tv, ps_tv_movie, ps_tv_series, ps_tv_epg, ps_tv_prime_video;
    private TextView tv_btn_reset, tv_btn_back;
    private LinearLayout ll_tv_prime_video;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run before bindData, because bindData writes into the labels that
        // bindViews looks up.
        View view = inflater.inflate(R.layout.fragment_settings_player_selection, container, false);
        bindViews(view);
        bindData();
        return view;
    }

    @Override
    public void onClick(View view) {
        // The five player labels share one path, and the clicked view itself travels on as the
        // popup anchor, which later decides which preference is written.
        switch (view.getId()) {
            case R.id.ps_tv_live_tv:
            case R.id.ps_tv_movie:
            case R.id.ps_tv_series:
            case R.id.ps_tv_epg:
            case R.id.ps_tv_prime_video:
                onPlayerSelectionClick(view);
                break;
            case R.id.tv_btn_reset:
                onResetClick();
                break;
            case R.id.tv_btn_back:
                mContext.finish();
                break;
        }
    }

    private void onPlayerSelectionClick(View view) {
        // The database read runs in doInBackground, and the popup is built in onPostExecute on the
        // main thread. If the read gives null, the popup still opens with only the default and
        // close entries.
        new AsyncTask<Void, Void, Void>() {
            List<ExternalPlayerModel> playerList;

            @Override
            protected Void doInBackground(Void... voids) {
                playerList = DatabaseRoom.with(mContext).getAllExternalPlayer();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
              openPopupWindow(view, playerList);
            }
        }.execute();
    }

    /**
     * Holds at most one popup; each openPopupWindow call reassigns it, and the item callback
     * dismisses it.
     */
    private PopupWindow popupWindow;

    private void openPopupWindow(View anchorView, List<ExternalPlayerModel> playerList) {
        // Dismissing the previous popup first keeps repeated taps from stacking several popups on
        // screen.
        if (popupWindow != null)
            popupWindow.dismiss();

        LayoutInflater inflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_popup, null);
        RecyclerView recycler_popup = layout.findViewById(R.id.recycler_popup);
        recycler_popup.setLayoutManager(new LinearLayoutManager(mContext));
        // The width comes from a dimension resource and the height wraps the list. The last
        // argument makes the popup focusable so it receives key events.
        popupWindow = new PopupWindow(
                layout, (int) mContext.getResources().getDimension(R.dimen.popup_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // Rows are fixed in order: the default player first, then one package name per stored
        // player in database order, then close. For example, two stored players give four rows,
        // and position 3 is close.
        ArrayList<String> menuList = new ArrayList<>();
        menuList.add(Config.SETTINGS_DEFAULT_PLAYER);
        if (playerList != null)
            for (int i = 0; i < playerList.size(); i++)
                menuList.add(playerList.get(i).getPlayer_package_name());
        menuList.add(mContext.getString(R.string.popup_close));
        recycler_popup.setAdapter(new PopupAdapter(mContext, menuList, new PopupAdapter.BluetoothClickInterface() {
            @Override
            public void onClick(PopupAdapter.PopupViewHolder holder, int position) {
                // The adapter position indexes menuList directly, so the row order above is what
                // maps a tap to a value.
                String val = menuList.get(position);
                // the "close" entry only dismisses the popup
                if (anchorView instanceof TextView && !val.equals(mContext.getString(R.string.popup_close))) {
                    // The anchor is matched by reference against the five label fields to choose
                    // which preference setter receives the value.
                    if (anchorView == ps_tv_live_tv)
                        MyApplication.getInstance().getPrefManager().setPlayerForLiveTV(val);
                    else if (anchorView == ps_tv_movie)
                        MyApplication.getInstance().getPrefManager().setPlayerForMovie(val);
                    else if (anchorView == ps_tv_series)
                        MyApplication.getInstance().getPrefManager().setPlayerForSeries(val);
                    else if (anchorView == ps_tv_epg)
                        MyApplication.getInstance().getPrefManager().setPlayerForEPG(val);
                    else if (anchorView == ps_tv_prime_video)
                        MyApplication.getInstance().getPrefManager().setPlayerForPrivateMedia(val);

                    ((TextView) anchorView).setText(UtilMethods.getAppNameFromPackageName(mContext, val));
                }
                // Runs for every row, so choosing close simply dismisses without saving.
                popupWindow.dismiss();
            }
        }));
        // Shows the popup directly under the tapped label with no offset.
        if (popupWindow != null && anchorView != null)
            popupWindow.showAsDropDown(anchorView, 0, 0);
    }

    /**
     * Copied from the host activity in bindData. The header click handler reads this field when
     * clicked, not when bound, so it sees the value assigned after bindViews.
     */
    private ConnectionInfoModel connectionInfoModel;

    private void bindViews(View view) {
        ps_tv_live_tv = view.findViewById(R.id.ps_tv_live_tv);
        ps_tv_movie = view.findViewById(R.id.ps_tv_movie);
        ps_tv_series = view.findViewById(R.id.ps_tv_series);
        ps_tv_epg = view.findViewById(R.id.ps_tv_epg);
        ps_tv_prime_video = view.findViewById(R.id.ps_tv_prime_video);
        tv_btn_reset = view.findViewById(R.id.tv_btn_reset);
        tv_btn_back = view.findViewById(R.id.tv_btn_back);
        ll_tv_prime_video = view.findViewById(R.id.ll_tv_prime_video);

        ps_tv_live_tv.setOnClickListener(this);
        ps_tv_movie.setOnClickListener(this);
        ps_tv_series.setOnClickListener(this);
        ps_tv_epg.setOnClickListener(this);
        ps_tv_prime_video.setOnClickListener(this);
        tv_btn_reset.setOnClickListener(this);
        tv_btn_back.setOnClickListener(this);

        // Reuses the host activity's header add button. It opens another SettingsFragmentActivity
        // whose req_tag selects the external-players screen, flagged as coming from player
        // selection and carrying the current connection.
        mContext.header_view.header_ll_add_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SettingsFragmentActivity.class);
                intent.putExtra("req_tag", Config.SETTINGS_EXTERNAL_PLAYERS);
                intent.putExtra("isFromPlayerSelection", true);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                startActivity(intent);
            }
        });
    }

    /**
     * Each label shows the app name that UtilMethods resolves from the package name stored for
     * that content type.
     */
    private void bindData() {
        connectionInfoModel = mContext.connectionInfoModel;
        ps_tv_live_tv.setText(UtilMethods.getAppNameFromPackageName(mContext, MyApplication.getInstance().getPrefManager().getPlayerForLiveTV()));
        ps_tv_movie.setText(UtilMethods.getAppNameFromPackageName(mContext, MyApplication.getInstance().getPrefManager().getPlayerForMovie()));
        ps_tv_series.setText(UtilMethods.getAppNameFromPackageName(mContext, MyApplication.getInstance().getPrefManager().getPlayerForSeries()));
        ps_tv_epg.setText(UtilMethods.getAppNameFromPackageName(mContext, MyApplication.getInstance().getPrefManager().getPlayerForEPG()));
        ps_tv_prime_video.setText(UtilMethods.getAppNameFromPackageName(mContext, MyApplication.getInstance().getPrefManager().getPlayerForPrivateMedia()));
    }

    /**
     * Writes the default constant to all five preferences, then sets each label straight to that
     * same constant text.
     */
    private void onResetClick() {
        MyApplication.getInstance().getPrefManager().setPlayerForLiveTV(Config.SETTINGS_DEFAULT_PLAYER);
        MyApplication.getInstance().getPrefManager().setPlayerForMovie(Config.SETTINGS_DEFAULT_PLAYER);
        MyApplication.getInstance().getPrefManager().setPlayerForSeries(Config.SETTINGS_DEFAULT_PLAYER);
        MyApplication.getInstance().getPrefManager().setPlayerForEPG(Config.SETTINGS_DEFAULT_PLAYER);
        MyApplication.getInstance().getPrefManager().setPlayerForPrivateMedia(Config.SETTINGS_DEFAULT_PLAYER);
        ps_tv_live_tv.setText(Config.SETTINGS_DEFAULT_PLAYER);
        ps_tv_movie.setText(Config.SETTINGS_DEFAULT_PLAYER);
        ps_tv_series.setText(Config.SETTINGS_DEFAULT_PLAYER);
        ps_tv_epg.setText(Config.SETTINGS_DEFAULT_PLAYER);
        ps_tv_prime_video.setText(Config.SETTINGS_DEFAULT_PLAYER);
    }

}
