/*
 * Shows two login buttons and, on a click, asks the host PlaylistLoginActivity through setFragment
 * to show the matching login fragment, M3U_LOGIN or XSTREAM_LOGIN.
 */
package com.dorvobex.iptv.player.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.PlaylistLoginActivity;

public class LoginOptionsFragments extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Host activity, cast in onCreate; attaching to any other activity type throws
     * ClassCastException there, and onClick depends on this cast.
     */
    private PlaylistLoginActivity mContext;
    private TextView text_btn_m3u, text_btn_xstream;
    private ImageView app_logo_main;

    public LoginOptionsFragments() {
        // Required empty public constructor
    }


    /**
     * Both parameters go into the arguments Bundle, which survives fragment recreation; onCreate
     * reads them back.
     */
    public static LoginOptionsFragments newInstance(String param1, String param2) {
        LoginOptionsFragments fragment = new LoginOptionsFragments();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (PlaylistLoginActivity) getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_login_options_fragments, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Only the two text buttons get click listeners; the logo view is looked up but gets no
     * listener.
     */
    private void bindViews(View view) {
        text_btn_m3u = view.findViewById(R.id.text_btn_m3u);
        text_btn_xstream = view.findViewById(R.id.text_btn_xstream);
        app_logo_main = view.findViewById(R.id.app_logo_main);
        text_btn_m3u.setOnClickListener(this);
        text_btn_xstream.setOnClickListener(this);
    }

    private void bindData() {

    }

    @Override
    public void onClick(View view) {
        // The choice is forwarded to the host, which shows the chosen form. Any other clicked view
        // is ignored.
        switch (view.getId()){
            case R.id.text_btn_m3u:
                mContext.setFragment(mContext.M3U_LOGIN);
                break;
            case R.id.text_btn_xstream:
                mContext.setFragment(mContext.XSTREAM_LOGIN);
                break;
        }
    }
}
