/*
 * Keeps the parental-control settings behind a numeric password and then shows category tabs. Only
 * one of three frames is visible at a time. One frame sets a password when none is stored, one
 * asks for the stored password, and the third holds a tabbed list reached once either form passes.
 * Both forms read or write the same stored value through the application's preference manager.
 * Opening the list builds a ViewPager adapter from the host activity's connection type, links the
 * TabLayout to it, and gives each tab a custom view whose label comes from a list filled alongside
 * the adapter.
 */
package com.dorvobex.iptv.player.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.SettingsFragmentActivity;
import com.dorvobex.iptv.player.adapters.FragmentAdapter;

import java.util.ArrayList;
import java.util.Objects;

public class SettingsParentalControlFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "req_tag";

    private String req_tag;
    /**
     * Cast from the host activity in onCreate, which throws ClassCastException under any other
     * activity; setupViewPager reads its connectionInfoModel.
     */
    private SettingsFragmentActivity mContext;
    /**
     * Tab labels in the same order as the pages added to the adapter; createCustomTabs matches
     * them to tabs by index. Stays null until setupViewPager runs.
     */
    private ArrayList<String> tab_nameArray;
    /**
     * bindData shows frame_sp when no password is stored and frame_ep when one is; frame_list is
     * shown once a password passes. toggleViews keeps just one of them visible.
     */
    private FrameLayout frame_sp, frame_ep, frame_list;
    private EditText sp_et_password, sp_et_confirm_password, ep_et_password;
    private TextView sp_btn_cancel, sp_btn_ok, ep_btn_cancel, ep_btn_ok;
    private TabLayout pc_tabLayout;
    private ViewPager pc_viewPager;

    public SettingsParentalControlFragment() {

    }

    public static SettingsParentalControlFragment newInstance(String param1, String param2) {
        SettingsParentalControlFragment fragment = new SettingsParentalControlFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (SettingsFragmentActivity) getActivity();
        if (getArguments() != null) {
            req_tag = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_parental_control, container, false);
        bindViews(view);
        // Must follow bindViews, because it toggles frames that bindViews looks up.
        bindData();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ep_btn_cancel:
            case R.id.sp_btn_cancel:
                Objects.requireNonNull(getActivity()).finish();
                break;
            case R.id.ep_btn_ok:
                if (isEnterPasswordValid()) {
                    String password = ep_et_password.getText().toString();
                    String preference_password = MyApplication.getInstance().getPrefManager().getParentalControlPassword();
                    // Case-sensitive match against the stored value. On success the list opens;
                    // otherwise a toast appears and the form stays visible.
                    if (password.equals(preference_password)) {
                        setCategoriesList();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.parental_incorrect_password),
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.sp_btn_ok:
                if (isSetPasswordValid()) {
                    String password = sp_et_password.getText().toString();
                    // The list opens straight after saving, without asking for the new password
                    // again.
                    MyApplication.getInstance().getPrefManager().setParentalControlPassword(password);
                    Toast.makeText(mContext, mContext.getString(R.string.parental_password_set_successfully),
                            Toast.LENGTH_LONG).show();
                    setCategoriesList();
                }
                break;

        }
    }

    private void bindViews(View view) {
        frame_sp = view.findViewById(R.id.frame_sp);
        sp_et_password = view.findViewById(R.id.sp_et_password);
        sp_et_confirm_password = view.findViewById(R.id.sp_et_confirm_password);
        sp_btn_cancel = view.findViewById(R.id.sp_btn_cancel);
        sp_btn_ok = view.findViewById(R.id.sp_btn_ok);

        frame_ep = view.findViewById(R.id.frame_ep);
        ep_et_password = view.findViewById(R.id.ep_et_password);
        ep_btn_cancel = view.findViewById(R.id.ep_btn_cancel);
        ep_btn_ok = view.findViewById(R.id.ep_btn_ok);

        frame_list = view.findViewById(R.id.frame_list);
        pc_tabLayout = view.findViewById(R.id.pc_tabLayout);
        pc_viewPager = view.findViewById(R.id.pc_viewPager);

        // Tapping a tab moves the pager to the same index; setupWithViewPager in setCategoriesList
        // links the two as well.
        pc_tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pc_viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        sp_btn_cancel.setOnClickListener(this);
        sp_btn_ok.setOnClickListener(this);
        ep_btn_ok.setOnClickListener(this);
        ep_btn_cancel.setOnClickListener(this);
    }

    private void bindData() {
        String password = MyApplication.getInstance().getPrefManager().getParentalControlPassword();
        // A null stored value means no password has been set yet, so the set form is shown instead
        // of the enter form.
        if (password != null) {
            toggleViews(frame_ep);
        } else {
            toggleViews(frame_sp);
        }
    }

    private void setCategoriesList() {
        // Order matters: setupViewPager creates tab_nameArray and sets the adapter, then
        // setupWithViewPager makes one tab per page, and only after that can createCustomTabs
        // reach each tab. Calling createCustomTabs first would hit a null tab_nameArray.
        toggleViews(frame_list);
        setupViewPager(pc_viewPager);
        pc_tabLayout.setupWithViewPager(pc_viewPager);
        createCustomTabs();
    }

    /**
     * Returns false at the first failure. Empty and too-short input get an inline error,
     * non-numeric input gets a toast, then an empty confirm field gets an inline error and a
     * mismatch gets a toast. For example, "12ab" passes the length check but fails the parse.
     */
    private boolean isSetPasswordValid() {
        if (sp_et_password.getText().toString().length() <= 0) {
            sp_et_password.setError(mContext.getString(R.string.login_enter_password));
            return false;
        } else if (sp_et_password.getText().toString().length() < 4) {
            sp_et_password.setError(mContext.getString(R.string.str_error_password_4_digit));
            return false;
        } else {
            String password = sp_et_password.getText().toString();
            // The password must be numeric
            try {
                // Only whether it parses matters; a value outside int range such as "99999999999"
                // also throws and is refused.
                Integer.parseInt(password);
            } catch (NumberFormatException e) {
                Toast.makeText(mContext, mContext.getString(R.string.str_error_password_4_digit),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            if (sp_et_confirm_password.getText().toString().length() <= 0) {
                sp_et_confirm_password.setError(mContext.getString(R.string.login_enter_confirm_password));
                return false;
            }

            if (!sp_et_password.getText().toString().equalsIgnoreCase(sp_et_confirm_password.getText().toString())) {
                Toast.makeText(mContext, mContext.getString(R.string.login_confirm_password_same),
                        Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the same length and numeric rules as the set form but has no confirm field; onClick
     * decides whether the value matches the stored one.
     */
    private boolean isEnterPasswordValid() {
        if (ep_et_password.getText().toString().length() <= 0) {
            ep_et_password.setError(mContext.getString(R.string.login_enter_password));
            return false;
        } else if (ep_et_password.getText().toString().length() < 4) {
            ep_et_password.setError(mContext.getString(R.string.str_error_password_4_digit));
            return false;
        } else {
            String password = ep_et_password.getText().toString();
            // The password must be numeric
            try {
                Integer.parseInt(password);
            } catch (NumberFormatException e) {
                Toast.makeText(mContext, mContext.getString(R.string.str_error_password_4_digit),
                        Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Hides all three frames first so at most one is visible; a null argument leaves all of them
     * hidden.
     */
    private void toggleViews(View view) {
        frame_sp.setVisibility(View.GONE);
        frame_ep.setVisibility(View.GONE);
        frame_list.setVisibility(View.GONE);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // A fresh list on each call, so labels never pile up across calls.
        tab_nameArray = new ArrayList<>();

        FragmentAdapter adapter = new FragmentAdapter(Objects.requireNonNull(getActivity()).getSupportFragmentManager());
        // Without connection info no page is added and no adapter is set, so tab_nameArray stays
        // empty and createCustomTabs does nothing.
        if (mContext.connectionInfoModel != null) {
            // A portal gets live, movie and series pages plus the password page, giving four tabs
            // at indices 0 to 3. A playlist gets one live page labelled with the all string plus
            // the password page, giving two tabs. Any other type gets only the password page.
            if (mContext.connectionInfoModel.getType().equalsIgnoreCase("portal")) {
                adapter.addFrag(SettingsParentControlCategoryFragment.newInstance("live"),
                        mContext.getString(R.string.str_dashboard_live_tv));
                adapter.addFrag(SettingsParentControlCategoryFragment.newInstance("movie"),
                        mContext.getString(R.string.str_dashboard_movie));
                adapter.addFrag(SettingsParentControlCategoryFragment.newInstance("series"),
                        mContext.getString(R.string.str_dashboard_series));

                tab_nameArray.add(mContext.getString(R.string.str_dashboard_live_tv));
                tab_nameArray.add(mContext.getString(R.string.str_dashboard_movie));
                tab_nameArray.add(mContext.getString(R.string.str_dashboard_series));

            } else if (mContext.connectionInfoModel.getType().equalsIgnoreCase("playlist")) {
                adapter.addFrag(SettingsParentControlCategoryFragment.newInstance("live"),
                        mContext.getString(R.string.str_all));
                tab_nameArray.add(mContext.getString(R.string.str_all));
            }
            // Added after any category pages, so the change-password tab is always the last tab.
            adapter.addFrag(SettingsParentControlChangePasswordFragment.newInstance(""),
                    mContext.getString(R.string.parental_change_password));
            tab_nameArray.add(mContext.getString(R.string.parental_change_password));
            viewPager.setAdapter(adapter);
        }

    }

    private void createCustomTabs() {
        // Relies on the tab count equalling the size of tab_nameArray; getTabAt returns null past
        // the last tab, and requireNonNull then throws.
        for (int i = 0; i < tab_nameArray.size(); i++) {
            View customTabView = LayoutInflater.from(mContext).inflate(R.layout.layout_search_tab, null);
            TextView tabTextView = customTabView.findViewById(R.id.tab_text);
            tabTextView.setText(tab_nameArray.get(i));
            Objects.requireNonNull(pc_tabLayout.getTabAt(i)).setCustomView(customTabView);
        }
    }

}
