package com.dorvobex.iptv.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A plain view; the settings pages keep one in a static field. */
public class CustomBaseView extends View {
    public CustomBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
