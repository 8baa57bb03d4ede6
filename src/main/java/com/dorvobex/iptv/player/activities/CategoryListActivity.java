/*
 * Shows a live category fragment for the connection passed in the intent and loads a native banner
 * ad into the ad_view frame. The fragment is created only when the intent carries a
 * connectionInfoModel, and the media type string is handed to it unchanged. series_info_model is
 * read from the intent and kept on a public field. Key presses go to the category fragment first
 * and reach the default handling only when it does not consume them.
 */
package com.dorvobex.iptv.player.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.base.BaseActivity;
import com.dorvobex.iptv.player.common.CommonMethods;
import com.dorvobex.iptv.player.fragments.LiveCategoryFragment;
import com.dorvobex.iptv.player.models.BaseModel;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;

public class CategoryListActivity extends BaseActivity {

    private FrameLayout ad_view;
    private FragmentManager manager;
    private Fragment currentFragment;
    public ConnectionInfoModel connectionInfoModel;
    private String media_type;
    public BaseModel series_info_model;
    private CategoryListActivity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_category_list);
        bindViews();
        bindData();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        if (currentFragment instanceof LiveCategoryFragment){
            LiveCategoryFragment fragment = ((LiveCategoryFragment) currentFragment);
            if (fragment.onKeyDown(keycode,event))
                return true;
        }
        return super.onKeyDown(keycode, event);
    }


    @Override
    public void onBackPressed() {
        // finish() follows the default back handling so the activity closes even if that handling
        // took the press without finishing.
        super.onBackPressed();
        finish();
    }

    private void bindViews() {
        ad_view = findViewById(R.id.ad_view);
    }

    private void bindData() {
        manager = getSupportFragmentManager();
        connectionInfoModel = getIntent().getParcelableExtra("connectionInfoModel");
        this.media_type = getIntent().getStringExtra("media_type");
        series_info_model = getIntent().getParcelableExtra("series_info_model");
        // Without a connection no fragment is placed and the container stays empty, but the banner
        // ad below is still loaded.
        if (connectionInfoModel != null) {
            setFragment();
        }
        CommonMethods.createAndLoadNativeBannerAd(mContext,ad_view);
    }

    private void setFragment() {
        currentFragment = LiveCategoryFragment.newInstance(connectionInfoModel, media_type, null);
        FragmentTransaction transaction = manager.beginTransaction();
        // replace keeps one category fragment in the container; it is tagged by class name and not
        // added to the back stack.
        transaction.replace(R.id.fragment_container, currentFragment, currentFragment.getClass().getName());
        transaction.commit();

    }

}
