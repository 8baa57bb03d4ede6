/*
 * Shows the app update screen. On each resume it compares the built-in version with the version in
 * the stored remote configuration and shows an update button only when they differ. The button
 * opens a dialog with two routes: a store listing with a fallback web link, or a direct APK
 * download run by DownloadFileFromServer. The downloader is kept in a field so that permission
 * results delivered to this fragment can be forwarded to it. Cancelling either the dialog or the
 * download puts the screen back into its "update available" state.
 */
package com.dorvobex.iptv.player.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.common.CustomDialogs;
import com.dorvobex.iptv.player.common.CustomInterface;
import com.dorvobex.iptv.player.common.DownloadFileFromServer;
import com.dorvobex.iptv.player.models.RemoteConfigModel;
import com.dorvobex.iptv.player.views.CustomBaseView;

public class SettingsUpdateFragment extends Fragment implements View.OnClickListener {
    
    private static final String ARG_PARAM1 = "req_tag";
    
    private String req_tag;
    private Context mContext;
    private static CustomBaseView customBaseview;
    private TextView tv_btn_back, tv_btn_update, tv_btn_clear_catch, text_current_version, text_msg;
    private LinearLayout ll_update;
    private DownloadFileFromServer downloadFileFromServer;
    
    public SettingsUpdateFragment() {
    }
    
    /**
     * The tag travels in the arguments Bundle, so it survives recreation; onCreate reads it back
     * under the same key.
     */
    public static SettingsUpdateFragment newInstance(String req_tag) {
        SettingsUpdateFragment fragment = new SettingsUpdateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, req_tag);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        if (getArguments() != null) {
            req_tag = getArguments().getString(ARG_PARAM1);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings_update, container, false);
        bindViews(v);
        bindData();
        return v;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The check runs on every resume rather than once at view creation, so the screen reflects
        // whatever configuration is stored when the user comes back to it.
        checkVersionUpdate();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_back:
                finishActivity();
                break;
            case R.id.tv_btn_update:
                showUpdateByDialog();
                break;
        }
    }
    
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding happens only after an APK download has started; before that the field is null
        // and the result stops here.
        if (downloadFileFromServer != null)
            downloadFileFromServer.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    private void bindViews(View v) {
        tv_btn_back = v.findViewById(R.id.tv_btn_back);
        tv_btn_update = v.findViewById(R.id.tv_btn_update);
        text_current_version = v.findViewById(R.id.text_current_version);
        text_msg = v.findViewById(R.id.text_msg);
        ll_update = v.findViewById(R.id.ll_update);
        
        tv_btn_back.setOnClickListener(this);
        tv_btn_update.setOnClickListener(this);
    }
    
    private void bindData() {
        // The displayed number is the same constant that checkVersionUpdate compares with the
        // remote version code.
        text_current_version.setText(mContext.getString(R.string.update_current_version) + "16");
    }
    
    /**
     * true means up to date: the button is hidden and the up-to-date message is shown. false shows
     * the button and the "latest version available" message.
     */
    private void toggleUpdate(boolean update) {
        if (update) {
            tv_btn_update.setVisibility(View.GONE);
            text_msg.setText(mContext.getString(R.string.update_up_to_date));
        } else {
            tv_btn_update.setVisibility(View.VISIBLE);
            text_msg.setText(mContext.getString(R.string.update_latest_version_available));
        }
    }
    
    private void checkVersionUpdate() {
        RemoteConfigModel remoteConfig = MyApplication.getInstance().getPrefManager().getRemoteConfig();
        // With no stored configuration neither branch runs, so the button and message stay as the
        // layout inflated them.
        if (remoteConfig != null) {
            // the installed build is version code 16, version name "2.0"
            if (remoteConfig.getVersion_code() == 16 &&
                    remoteConfig.getVersion_name().equalsIgnoreCase("2.0")) {
                // Both values must match, so a remote code of 16 with name "2.1", or code 17 with
                // name "2.0", counts as an available update.
                toggleUpdate(true);
            } else {
                toggleUpdate(false);
            }
        }
    }
    
    /**
     * mContext is the host activity captured in onCreate, so the cast holds for any activity host.
     */
    private void finishActivity() {
        ((Activity) mContext).finish();
    }
    
    private void showUpdateByDialog() {
        CustomDialogs.showUpdateByDialog(mContext, new CustomInterface.updateByListener() {
            // Filled in each branch that needs it, reading the preference manager at the moment of
            // the choice.
            private RemoteConfigModel remoteConfig;
            
            @Override
            public void UpdateBy(Dialog dialog, int updateBy) {
                if (updateBy == 1) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.dorvobex.iptv.player")));
                    } catch (ActivityNotFoundException anfe) {
                        remoteConfig = MyApplication.getInstance().getPrefManager().getRemoteConfig();
                        if (remoteConfig != null) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(remoteConfig.getVersion_url())));
                        }
                    }
                } else if (updateBy == 2) {
                    // Reads the APK URL fresh from the stored configuration and hands it to
                    // updateAppByApk.
                    remoteConfig = MyApplication.getInstance().getPrefManager().getRemoteConfig();
                    updateAppByApk(remoteConfig.getVersion_url_apk());
                }
            }
            
            @Override
            public void onCancelClick(Dialog dialog) {
                // Cancelling leaves the update button visible so the user can choose again.
                toggleUpdate(false);
            }
        });
    }
    
    private void updateAppByApk(String apk_url) {
        // Each call replaces any earlier downloader in the field, so later permission results go
        // to the newest download. Its cancel callback restores the "update available" state.
        downloadFileFromServer = new DownloadFileFromServer((Activity) mContext, apk_url, false, null, 0, new CustomInterface.onCancelUpdateListener() {
            @Override
            public void onCancel() {
                toggleUpdate(false);
            }
        });
    }
    
}
