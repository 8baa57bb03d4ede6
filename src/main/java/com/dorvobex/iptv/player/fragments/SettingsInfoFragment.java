package com.dorvobex.iptv.player.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.SettingsFragmentActivity;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.utils.Config;
import com.dorvobex.iptv.player.utils.UtilMethods;
import com.dorvobex.iptv.stub.BillingStandIn;

/**
 * The text pages of the settings: account info (the connection's name, type, server, username and
 * expiry) and remove ads (a purchase through the billing library; paid turns the ads off).
 */
public class SettingsInfoFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "req_tag";

    private String req_tag;
    private SettingsFragmentActivity mContext;
    private TextView text_info, tv_btn_buy, tv_btn_back;

    public static SettingsInfoFragment newInstance(String req_tag) {
        SettingsInfoFragment fragment = new SettingsInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, req_tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (SettingsFragmentActivity) getActivity();
        if (getArguments() != null) {
            req_tag = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_info, container, false);
        bindViews(view);
        bindData();
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_btn_buy:
                if (BillingStandIn.purchaseRemoveAds()) {
                    if (mContext.remoteConfigModel != null) mContext.remoteConfigModel.setShowAds(false);
                    tv_btn_buy.setVisibility(View.GONE);
                    text_info.setText(R.string.stg_purchase_done);
                } else {
                    text_info.setText(R.string.stg_purchase_failed);
                }
                break;
            case R.id.tv_btn_back:
                mContext.finish();
                break;
        }
    }

    private void bindViews(View view) {
        text_info = view.findViewById(R.id.text_info);
        tv_btn_buy = view.findViewById(R.id.tv_btn_buy);
        tv_btn_back = view.findViewById(R.id.tv_btn_back);
        tv_btn_buy.setOnClickListener(this);
        tv_btn_back.setOnClickListener(this);
    }

    private void bindData() {
        if (req_tag.equals(Config.SETTINGS_ACCOUNT_INFO)) {
            ConnectionInfoModel model = mContext.connectionInfoModel;
            // expire_date is in seconds; -1 means no expiry
            String expiry = model.getExpire_date() == -1 ? mContext.getString(R.string.str_unlimited)
                    : UtilMethods.getTimeFromMilli(model.getExpire_date() * 1000, "dd-MM-yyyy");
            text_info.setText(mContext.getString(R.string.stg_account_text, model.getFriendly_name(), model.getType(),
                    model.getDomain_url(), model.getUsername(), expiry));
        } else {
            text_info.setText(R.string.stg_remove_ads_text);
            tv_btn_buy.setVisibility(View.VISIBLE);
        }
    }
}
