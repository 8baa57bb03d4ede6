/*
 * Hosts catch-up browsing in one fragment container and picks the fragment from the launching
 * intent. onCreate reads the connection, the group name and an optional channel from the intent.
 * It shows a channel list fragment when no channel was passed and a view-pager fragment when one
 * was. Key presses go first to the fragment on screen (for the pager, to its current shows page)
 * and reach the default handling only when that fragment does not consume them.
 */
package com.dorvobex.iptv.player.activities;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.microsoft.appcenter.analytics.Analytics;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.base.BaseActivity;
import com.dorvobex.iptv.player.fragments.CatchupChannelFragment;
import com.dorvobex.iptv.player.fragments.CatchupShowsFragment;
import com.dorvobex.iptv.player.fragments.CatchupViewpagerFragment;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.LiveChannelWithEpgModel;

public class CatchupActivity extends BaseActivity {

    /**
     * Selector values for setFragments; any other value leaves currentFragment as it was, and a
     * non-null previous fragment is then placed again.
     */
    public final int CATCHUP_CHANNELS = 1;
    public final int CATCHUP_SHOWS = 2;
    private FragmentManager manager;
    /**
     * The fragment last placed in fragment_container; onKeyDown decides where to send keys from
     * its type.
     */
    private Fragment currentFragment;
    public ConnectionInfoModel connectionInfoModel;
    /**
     * Null when the intent carried no channel, which makes bindData choose the channel list over
     * the shows pager.
     */
    public LiveChannelWithEpgModel liveChannelWithEpgModel;
    public String currentlySelectedGroupName;
    private CatchupActivity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catchup);
        mContext = this;
        bindView();
        bindData();
        Analytics.trackEvent("Catchup");
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        if (currentFragment instanceof CatchupChannelFragment) {
            CatchupChannelFragment fragment = ((CatchupChannelFragment) currentFragment);
            if (fragment.onKeyDown(keycode,event))
                return true;
        }else if (currentFragment instanceof CatchupViewpagerFragment){
            // The pager may have no current shows page, so a null here falls through to the
            // default key handling.
            CatchupShowsFragment fragment = ((CatchupViewpagerFragment) currentFragment).getCurrentShowsFragment();
            if (fragment != null && fragment.onKeyDown(keycode,event))
                return true;
        }
        return super.onKeyDown(keycode, event);
    }

    private void bindView() {

    }

    private void bindData() {
        manager = getSupportFragmentManager();
        connectionInfoModel = getIntent().getParcelableExtra("connectionInfoModel");
        currentlySelectedGroupName = getIntent().getStringExtra("currentlySelectedGroupName");
        liveChannelWithEpgModel = getIntent().getParcelableExtra("liveChannelWithEpgModel");
        if (liveChannelWithEpgModel == null)
            setFragments(CATCHUP_CHANNELS);
        else
            setFragments(CATCHUP_SHOWS);
    }

    public void setFragments(int pos) {

        switch (pos) {
            case CATCHUP_CHANNELS: {
                currentFragment = CatchupChannelFragment.newInstance(connectionInfoModel, currentlySelectedGroupName,
                        null);
                break;
            }
            case CATCHUP_SHOWS: {
                // Created with empty-string arguments, unlike the channel fragment, which is given
                // the connection and group name.
                currentFragment = CatchupViewpagerFragment.newInstance("", "");
                break;
            }
        }

        if (currentFragment != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            // replace rather than add keeps a single catch-up fragment in the container, and the
            // class-name tag lets it be looked up later; the transaction is not added to the back
            // stack.
            transaction.replace(R.id.fragment_container, currentFragment, currentFragment.getClass().getName());
            transaction.commit();
        }

    }

}
