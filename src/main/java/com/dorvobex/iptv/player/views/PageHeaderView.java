/*
 * Inflates the shared header layout into this frame and exposes its parts as public fields, so
 * each screen reaches the header's views directly and switches between the normal and search rows
 * itself. All fields are filled once, in the constructor. Any id the layout lacks leaves its field
 * null, because findViewById returns null in that case.
 */
package com.dorvobex.iptv.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvobex.iptv.player.R;

/**
 * The page header: the normal header (title, add button, date and time) or the search header
 * (back and search field). The screens show and hide the parts they need.
 */
public class PageHeaderView extends FrameLayout {
    /**
     * These fields are public and non-final, so screens set visibility, text and listeners on them
     * directly, with no accessors in between.
     */
    public RelativeLayout header_rl_normal_header, header_rl_search_header;
    public ImageView header_iv_search_back, header_search;
    public SearchEditTextView et_search;
    public TextView header_pre_title, header_title;
    public View header_helper_view, header_date, header_time;
    public LinearLayout header_ll_add_view;

    public PageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing attachToRoot as true makes the inflated views children of this frame, which is
        // why the lookups below search this view itself.
        LayoutInflater.from(context).inflate(R.layout.layout_page_header, this, true);
        header_rl_normal_header = findViewById(R.id.header_rl_normal_header);
        header_rl_search_header = findViewById(R.id.header_rl_search_header);
        header_iv_search_back = findViewById(R.id.header_iv_search_back);
        et_search = findViewById(R.id.et_search);
        header_search = findViewById(R.id.header_search);
        header_pre_title = findViewById(R.id.header_pre_title);
        header_helper_view = findViewById(R.id.header_helper_view);
        header_date = findViewById(R.id.header_date);
        header_time = findViewById(R.id.header_time);
        header_title = findViewById(R.id.header_title);
        header_ll_add_view = findViewById(R.id.header_ll_add_view);
    }
}
