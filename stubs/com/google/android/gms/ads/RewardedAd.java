// Stand-in for an ads SDK's rewarded video ad: no ad network is reachable here, so no ad ever loads.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;

public class RewardedAd {
    public RewardedAd(Context context) {
    }

    public void loadAd() {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show(Activity activity) {
    }
}
