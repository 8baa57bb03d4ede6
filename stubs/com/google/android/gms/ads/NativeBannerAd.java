// Stand-in for an ads SDK's native banner ad: no ad network is reachable here, so no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class NativeBannerAd {
    public NativeBannerAd(Context context) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }
}
