/*
 * Shows a settings screen for choosing 12-hour or 24-hour time display. It reuses the stream
 * format adapter with a two-entry list of labels from string resources. onCreateView inflates the
 * layout, bindViews caches the widgets and wires reset and back, and bindData then builds the list
 * and adapter. bindData must run second because it needs the cached widgets. The stored preference
 * is the label text itself, so it is whatever string the current resources give when it is saved.
 */
package com.dorvobex.iptv.player.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.adapters.StreamFormatAdapter;
import com.dorvobex.iptv.player.views.CustomBaseView;

import java.util.ArrayList;
import java.util.Objects;

public class SettingsTimeFormatFragment extends Fragment implements View.OnClickListener {
    
    private static final String ARG_PARAM1 = "req_tag";
    
    private String req_tag;
    private Context mContext;
    private static CustomBaseView customBaseview;
    StreamFormatAdapter adapter;
    ArrayList<String> mList;
    private RecyclerView sf_recycler;
    private TextView tv_btn_reset, tv_btn_back;
    private TextView tv_no_format;
    private LinearLayout ll_list_format;
    
    public SettingsTimeFormatFragment() {
    }
    
    public static SettingsTimeFormatFragment newInstance(String req_tag) {
        SettingsTimeFormatFragment fragment = new SettingsTimeFormatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, req_tag);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed before bindData, which reads both labels from string resources through this
        // context.
        mContext = getActivity();
        if (getArguments() != null) {
            req_tag = getArguments().getString(ARG_PARAM1);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings_time_format, container, false);
        bindViews(v);
        bindData();
        return v;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_reset:
                // Reset stores the 24-hour label, the same string as list position 0, then rebinds
                // all rows. It uses the adapter from bindData, so it assumes the view has already
                // been created.
                MyApplication.getInstance().getPrefManager().setTimeFormat(mContext.getString(R.string.setting_24_hour));
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_btn_back:
                // Throws NullPointerException if the fragment is detached. Otherwise it closes the
                // entire host activity.
                Objects.requireNonNull(getActivity()).finish();
                break;
        }
    }
    
    private void bindViews(View v) {
        sf_recycler = v.findViewById(R.id.recycler_sf);
        tv_btn_reset = v.findViewById(R.id.tv_btn_reset);
        tv_btn_back = v.findViewById(R.id.tv_btn_back);
        ll_list_format = v.findViewById(R.id.ll_list_format);
        tv_no_format = v.findViewById(R.id.tv_no_format);
        tv_btn_reset.setOnClickListener(this);
        tv_btn_back.setOnClickListener(this);
    }
    
    private void bindData() {
        // pos from the adapter indexes this list: pos 0 saves the 24-hour label and pos 1 the
        // 12-hour label. Because the labels come from resources, a value saved under one locale
        // may not equal the label produced under another.
        mList = new ArrayList<>();
        mList.add(mContext.getString(R.string.setting_24_hour));
        mList.add(mContext.getString(R.string.setting_12_hour));
    
        // Both entries are always present, so the empty-state text is hidden unconditionally.
        ll_list_format.setVisibility(View.VISIBLE);
        tv_no_format.setVisibility(View.GONE);
    
        adapter = new StreamFormatAdapter(mContext, mList, new StreamFormatAdapter.BluetoothClickInterface() {
        
            @Override
            public void onClick(StreamFormatAdapter.StreamFormatViewHolder holder, int pos) {
                // Stores the tapped label without asking the adapter to redraw.
                MyApplication.getInstance().getPrefManager().setTimeFormat(mList.get(pos));
            }
        
            @Override
            public void onFocused(StreamFormatAdapter.StreamFormatViewHolder holder, int pos, boolean hasFocus) {
        
            }
        });
        sf_recycler.setLayoutManager(new LinearLayoutManager(mContext));
        sf_recycler.setAdapter(adapter);
    }
    
}
