/*
 * Sets the saved language on the resources before each activity is created, then loads the remote
 * config from PrefManager. A rewarded ad is created and loaded only when that config exists and
 * allows ads. Subclasses read remoteConfigModel and rewardedVideoAd after calling super.onCreate.
 */
package com.dorvobex.iptv.player.base;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.models.RemoteConfigModel;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.RewardedAd;

import java.util.Locale;

/** Base of the app's activities: the saved language, the shared remote config, the ads. */
public class BaseActivity extends AppCompatActivity {
    public RemoteConfigModel remoteConfigModel;
    public InterstitialAd mInterstitialAd;
    public RewardedAd rewardedVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applying the locale before super.onCreate means strings and layouts loaded later in a
        // subclass's onCreate already use the saved language.
        String code = MyApplication.getInstance().getPrefManager().getLanguageCode();
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(new Locale(code));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
        // Read on every create. When it is null, no ad is loaded and rewardedVideoAd stays null.
        remoteConfigModel = MyApplication.getInstance().getPrefManager().getRemoteConfig();
        if (remoteConfigModel != null && remoteConfigModel.isShowAds()) {
            rewardedVideoAd = new RewardedAd(this);
            rewardedVideoAd.loadAd();
        }
    }
}
