// Stand-in for the CatVision screen-sharing SDK (com.teskalabs.cvio), which is not rebuilt here.
// It asks for the screen-capture permission as the SDK does, but has no sharing service to start.
package com.teskalabs.cvio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.provider.Settings;

public class CatVision {
    private static CatVision instance;
    private final String clientTag;
    private String customId;

    private CatVision(Context context) {
        clientTag = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static synchronized CatVision getInstance(Context context) {
        if (instance == null) instance = new CatVision(context.getApplicationContext());
        return instance;
    }

    public String getClientTag() {
        return clientTag;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public void requestStart(Activity activity, int requestCode) {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), requestCode);
    }

    public void onActivityResult(Activity activity, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK)
            throw new SecurityException("Screen capture not permitted");
        // Unlike the SDK, which starts sharing once capture is granted, a granted result here
        // always throws IllegalStateException.
        throw new IllegalStateException("No screen-sharing service in this stand-in (client " + clientTag + ", id " + customId + ")");
    }
}
