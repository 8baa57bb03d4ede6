/*
 * A focusable RelativeLayout that, once inflated from XML, inflates its own child layout holding a
 * text label and an image and adds that layout as its child. Callers then fill in the label, the
 * image and the image size through setTextAndSize.
 */
package com.dorvobex.iptv.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvobex.iptv.player.R;

public class MastermindDashboardTextView extends RelativeLayout {
    public TextView text_dashboard_mastermind;
    private ImageView image_dashboard;
    Context mContext;

    public MastermindDashboardTextView(Context context) {
        super(context);
        mContext = context;
    }

    public MastermindDashboardTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public MastermindDashboardTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflating with attachToRoot false returns the child layout's own root rather than this
        // view, so the two lookups below search the new layout, and addView attaches it exactly
        // once.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_master_mind_dashboard_text_view, this, false);
        text_dashboard_mastermind = view.findViewById(R.id.text_dashboard_mastermind);
        image_dashboard = view.findViewById(R.id.image_dashboard);
        // This lets the compound view itself take focus, not only its inner children.
        this.setFocusable(true);
        addView(view);
    }

    /**
     * Call only after onFinishInflate, or both child fields are still null. size is in sp;
     * imageSize sets the image's width and height in raw pixels.
     */
    public void setTextAndSize(String s, int size, int drawable, int imageSize) {
        text_dashboard_mastermind.setText(s);
        text_dashboard_mastermind.setTextSize(size);
        image_dashboard.setImageResource(drawable);
        // This edits the image's existing LayoutParams object in place instead of assigning a new
        // one.
        image_dashboard.getLayoutParams().height = imageSize;
        image_dashboard.getLayoutParams().width = imageSize;
    }
}
