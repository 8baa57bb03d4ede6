package com.dorvobex.iptv.player.common;

import android.view.View;

/** Scales its view up to the given factor while it has focus, back to 1 when it loses it. */
public class FocusAnimation implements View.OnFocusChangeListener {
    private final View view;
    private final float scale;

    public FocusAnimation(View view, float scale) {
        this.view = view;
        this.scale = scale;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        float to = hasFocus ? scale : 1.0f;
        view.animate().scaleX(to).scaleY(to).setDuration(150).start();
    }
}
