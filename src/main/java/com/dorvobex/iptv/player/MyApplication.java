/*
 * Keeps one static reference to the running Application and one lazily built PrefManager shared by
 * every caller.
 */
package com.dorvobex.iptv.player;

import android.app.Application;

import com.dorvobex.iptv.player.utils.PrefManager;

public class MyApplication extends Application {
    private static MyApplication instance;
    private PrefManager prefManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Before this assignment, getInstance returns null.
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public PrefManager getPrefManager() {
        // The PrefManager is created on first use and the same one is returned after that.
        if (prefManager == null) prefManager = new PrefManager(this);
        return prefManager;
    }
}
