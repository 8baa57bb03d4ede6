/*
 * Runs the login screens in one fragment container, switching between a login, a registration and
 * an alternate login fragment. bindData chooses the alternate login fragment when the inherited
 * remote config's app mode is exactly "Xstream", and the plain login fragment otherwise or when no
 * config exists. It also loads a native banner ad and an interstitial, which setFragment shows
 * after a switch whenever it has finished loading. Back from registration returns to login, and
 * from anywhere else it opens the exit dialog.
 */
package com.dorvobex.iptv.player.activities;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.base.BaseActivity;
import com.dorvobex.iptv.player.common.CommonMethods;
import com.dorvobex.iptv.player.common.CustomDialogs;
import com.dorvobex.iptv.player.fragments.CustomLoginFragment;
import com.dorvobex.iptv.player.fragments.CustomRegisterFragment;
import com.dorvobex.iptv.player.fragments.XstreamLoginFragment;

public class CustomLoginActivity extends BaseActivity {

    private Fragment currentFragment;
    private FrameLayout ad_view;
    private FragmentManager manager;
    /**
     * Selectors for setFragment; an unknown value keeps the previous fragment, which is then
     * placed again.
     */
    public final int CUSTOM_LOGIN_FRAGMENT = 1;
    public final int CUSTOM_REGISTER_FRAGMENT = 2;
    public final int CUSTOM_XSTREAM_LOGIN_FRAGMENT = 3;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_login);
        mContext = this;
        bindView();
        bindData();
    }

    @Override
    public void onBackPressed() {
        // Back only steps from registration to login; every other screen asks to exit through the
        // dialog rather than finishing directly.
        if (currentFragment != null && currentFragment instanceof CustomRegisterFragment){
            setFragment(CUSTOM_LOGIN_FRAGMENT);
        }else {
            CustomDialogs.showExitDialog(mContext);

        }
    }

    private void bindView() {
        ad_view=findViewById(R.id.ad_view);
    }


    private void bindData() {
        manager=getSupportFragmentManager();
        if (remoteConfigModel != null) {
            // equals is case-sensitive, so any other spelling of the mode falls to the plain login
            // fragment.
            if (remoteConfigModel.getApp_mode().equals("Xstream"))
                setFragment(CUSTOM_XSTREAM_LOGIN_FRAGMENT);
            else
                setFragment(CUSTOM_LOGIN_FRAGMENT);
        }else
            setFragment(CUSTOM_LOGIN_FRAGMENT);

        CommonMethods.createAndLoadNativeBannerAd(mContext,ad_view);
        // Assigned after the first setFragment call above, so that call sees whatever value the
        // inherited field held before this load.
        mInterstitialAd = CommonMethods.loadInterstitialForGoogle(mContext);
    }

    public void setFragment(int position){
        switch (position){
            case CUSTOM_LOGIN_FRAGMENT:{
                currentFragment = CustomLoginFragment.newInstance("","");
                break;
            }
            case CUSTOM_REGISTER_FRAGMENT:{
                currentFragment = CustomRegisterFragment.newInstance("","");
                break;
            }
            case CUSTOM_XSTREAM_LOGIN_FRAGMENT:{
                currentFragment = XstreamLoginFragment.newInstance("","");
                break;
            }
        }

        if (currentFragment != null) {
            FragmentTransaction transaction=manager.beginTransaction();
            transaction.replace(R.id.fragment_container,currentFragment,currentFragment.getClass().getName());
            transaction.commit();
        }

        // The isLoaded check means switches made before the ad has loaded go ahead without showing
        // it.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
