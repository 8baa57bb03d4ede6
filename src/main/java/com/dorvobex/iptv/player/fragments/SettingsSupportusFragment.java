/*
 * Shows a support contact screen with a mail row and three chat rows, which open external apps
 * using contact details from the remote configuration held by the preference manager. A web row
 * reopens the settings activity on its website page. bindData loads the configuration once when
 * the view is created, so onClick works from that snapshot. Each contact row first checks that the
 * configuration exists and that its field is not empty; if either check fails it shows a "not
 * available" toast. The chat rows launch through visitIntent, which turns a missing handler app
 * into a toast.
 */
package com.dorvobex.iptv.player.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.SettingsFragmentActivity;
import com.dorvobex.iptv.player.models.RemoteConfigModel;
import com.dorvobex.iptv.player.utils.Config;
import com.dorvobex.iptv.player.utils.UtilMethods;

public class SettingsSupportusFragment extends Fragment implements View.OnClickListener {
    
    private static final String ARG_PARAM1 = "req_tag";
    private SettingsFragmentActivity mContext;
    private String req_tag;
    private TextView tv_btn_back;
    private LinearLayout ll_mail, ll_whatsapp, ll_skype, ll_telegram, ll_web;
    private RemoteConfigModel remoteConfig;
    
    public SettingsSupportusFragment() {
    }
    
    public static SettingsSupportusFragment newInstance(String req_tag) {
        SettingsSupportusFragment fragment = new SettingsSupportusFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, req_tag);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties this fragment to SettingsFragmentActivity, and any other host throws
        // ClassCastException here. The typed reference is used to finish the activity and to build
        // toasts.
        mContext = (SettingsFragmentActivity) getActivity();
        if (getArguments() != null) {
            req_tag = getArguments().getString(ARG_PARAM1);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings_supportus, container, false);
        bindViews(v);
        bindData();
        return v;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_back:
                finishActivity();
                break;
            case R.id.ll_mail:
                // A null configuration and an empty address both fall through to the toast.
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail.
                if (remoteConfig != null && !remoteConfig.getSupport_email().equals("")) {
                    Intent supportChooserIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + remoteConfig.getSupport_email()));
                    startActivity(Intent.createChooser(supportChooserIntent, "Chooser Title"));
                } else {
                    toastMsg();
                }
                break;
            case R.id.ll_whatsapp:
                if (remoteConfig != null && !remoteConfig.getSupport_whatsapp().equals("")) {
                    // The stored value is appended unchanged as the phone query parameter. For
                    // example, a stored 15551234 yields a link ending in phone=15551234.
                    visitIntent("https://api.whatsapp.com/send?phone=" + remoteConfig.getSupport_whatsapp());
                } else {
                    toastMsg();
                }
                break;
            case R.id.ll_skype:
                if (remoteConfig != null && !remoteConfig.getSupport_skype().equals("")) {
                    // Wraps the stored id between a scheme prefix and a ?chat suffix, so a stored
                    // abc yields a URI ending in abc?chat. Only an app registered for that scheme
                    // can open it.
                    visitIntent("skype:" + remoteConfig.getSupport_skype() + "?chat");
                } else {
                    toastMsg();
                }
                break;
            case R.id.ll_telegram:
                if (remoteConfig != null && !remoteConfig.getSupport_telegram().equals("")) {
                    // Unlike the other rows, this stored value is used as the whole URI, so it
                    // must carry its own scheme.
                    visitIntent(remoteConfig.getSupport_telegram());
                } else {
                    toastMsg();
                }
                break;
            case R.id.ll_web:
                // Starts a fresh instance of the same settings activity instead of swapping
                // fragments here. The website tag goes under the same req_tag key this fragment's
                // own arguments use.
                Intent startWeb = new Intent(mContext, SettingsFragmentActivity.class);
                startWeb.putExtra("req_tag", Config.SETTINGS_WEBSITE);
                startActivity(startWeb);
                break;
        }
    }
    
    private void bindViews(View v) {
        tv_btn_back = v.findViewById(R.id.tv_btn_back);
        ll_mail = v.findViewById(R.id.ll_mail);
        ll_whatsapp = v.findViewById(R.id.ll_whatsapp);
        ll_skype = v.findViewById(R.id.ll_skype);
        ll_telegram = v.findViewById(R.id.ll_telegram);
        ll_web = v.findViewById(R.id.ll_web);
        
        tv_btn_back.setOnClickListener(this);
        ll_mail.setOnClickListener(this);
        ll_whatsapp.setOnClickListener(this);
        ll_skype.setOnClickListener(this);
        ll_telegram.setOnClickListener(this);
        ll_web.setOnClickListener(this);
    }
    
    private void bindData() {
        // Gives the mail row focus first, so remote or keyboard navigation starts there.
        ll_mail.requestFocus();
        // Read once per view creation, so configuration changes stored while this screen is open
        // are not seen until the view is recreated.
        remoteConfig = MyApplication.getInstance().getPrefManager().getRemoteConfig();
    }
    
    private void finishActivity() {
        mContext.finish();
    }
    
    private void visitIntent(String data) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(data));
            // When nothing handles the URI, startActivityForResult throws
            // ActivityNotFoundException. The catch turns that, and any other launch error, into
            // the "app not installed" toast. Request code 101 appears only in the log in
            // onActivityResult.
            startActivityForResult(intent, 101);
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getString(R.string.str_error_app_not_installed), Toast.LENGTH_LONG).show();
        }
    }
    
    private void toastMsg() {
        Toast.makeText(mContext, mContext.getString(R.string.str_error_contact_detail_not_available), Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UtilMethods.LogMethod("actresu1234_", String.valueOf(resultCode));
        UtilMethods.LogMethod("actresu1234_requestCode", String.valueOf(requestCode));
    }
}
