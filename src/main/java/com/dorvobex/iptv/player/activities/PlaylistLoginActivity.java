/*
 * Lets the user pick, add or remove a saved connection, then hands the chosen one to
 * FetchDataActivity. setFragment is the one switch between the four screens: it records
 * currentPosition, shows the matching container, and then reloads the saved list, swaps in a login
 * fragment, or focuses the M3U form. All database work goes through ConnectionTask, whose result
 * decides the next step. A null list means a login happened and the activity leaves; an empty list
 * sends the user to the login options; otherwise the list is shown, where a tap logs in and a long
 * press deletes. savedConnectionCount, set by each list load, decides where Back leads from the
 * options screen.
 */
package com.dorvobex.iptv.player.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.adapters.ConnectionsAdapter;
import com.dorvobex.iptv.player.base.BaseActivity;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.fragments.LoginOptionsFragments;
import com.dorvobex.iptv.player.fragments.XstreamLoginFragment;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.utils.UtilMethods;

import java.util.List;

/**
 * Playlist login: 1 the saved connections, 2 the login options, 3 the M3U form, 4 the Xstream form.
 */
public class PlaylistLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Screen codes read by setFragment and onBackPressed; they only need to be distinct.
     */
    public final int CONNECTIONS_LIST = 1;
    public final int LOGIN_OPTIONS = 2;
    public final int M3U_LOGIN = 3;
    public final int XSTREAM_LOGIN = 4;

    private LinearLayout linear_connections, linear_m3u;
    private FrameLayout fragment_container;
    private RecyclerView recycler_connections;
    private TextView btn_add_connection, btn_m3u_login;
    private EditText et_m3u_name, et_m3u_url;
    /**
     * currentPosition is the screen last passed to setFragment. savedConnectionCount is the size
     * of the latest list load and stays 0 until one finishes.
     */
    private int currentPosition, savedConnectionCount;
    private PlaylistLoginActivity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_login);
        mContext = this;
        bindViews();
        setFragment(CONNECTIONS_LIST);
    }

    private void bindViews() {
        linear_connections = findViewById(R.id.linear_connections);
        linear_m3u = findViewById(R.id.linear_m3u);
        fragment_container = findViewById(R.id.fragment_container);
        recycler_connections = findViewById(R.id.recycler_connections);
        btn_add_connection = findViewById(R.id.btn_add_connection);
        btn_m3u_login = findViewById(R.id.btn_m3u_login);
        et_m3u_name = findViewById(R.id.et_m3u_name);
        et_m3u_url = findViewById(R.id.et_m3u_url);
        recycler_connections.setLayoutManager(new LinearLayoutManager(mContext));
        btn_add_connection.setOnClickListener(this);
        btn_m3u_login.setOnClickListener(this);
    }

    /**
     * With no saved connections, going back from the options to the list would bounce straight
     * back to the options through the empty-list branch, so Back leaves the activity instead.
     */
    @Override
    public void onBackPressed() {
        // The forms go back to the list (the options when none is saved); the list and options go out.
        if (currentPosition == M3U_LOGIN || currentPosition == XSTREAM_LOGIN || (currentPosition == LOGIN_OPTIONS && savedConnectionCount > 0))
            setFragment(CONNECTIONS_LIST);
        else super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_connection:
                setFragment(LOGIN_OPTIONS);
                break;
            case R.id.btn_m3u_login:
                // The URL is trimmed before it is checked and stored. The name is checked first,
                // so only one error shows per tap.
                String url = et_m3u_url.getText().toString().trim();
                if (et_m3u_name.getText().toString().trim().isEmpty()) {
                    et_m3u_name.setError(getString(R.string.login_enter_name));
                } else if (!UtilMethods.isHttpUrl(url)) {
                    et_m3u_url.setError(getString(R.string.login_enter_url));
                } else {
                    // ConnectionTask saves this model when its uid is 0, marks it as the last
                    // login, and opens FetchDataActivity with it.
                    ConnectionInfoModel model = new ConnectionInfoModel();
                    model.setType("playlist");
                    model.setFriendly_name(et_m3u_name.getText().toString().trim());
                    model.setDomain_url(url);
                    new ConnectionTask(model, false).execute();
                }
                break;
        }
    }

    public void setFragment(int position) {
        currentPosition = position;
        // For each of the four codes exactly one container is visible: the list, the M3U form, or
        // the fragment host shared by the options and Xstream screens.
        linear_connections.setVisibility(position == CONNECTIONS_LIST ? View.VISIBLE : View.GONE);
        linear_m3u.setVisibility(position == M3U_LOGIN ? View.VISIBLE : View.GONE);
        fragment_container.setVisibility(position == LOGIN_OPTIONS || position == XSTREAM_LOGIN ? View.VISIBLE : View.GONE);
        Fragment fragment = null;
        switch (position) {
            case CONNECTIONS_LIST:
                // The list screen always reloads from the database, so saves and deletions show
                // up. An empty result redirects to LOGIN_OPTIONS.
                new ConnectionTask(null, false).execute();
                break;
            case LOGIN_OPTIONS:
                fragment = LoginOptionsFragments.newInstance("", "");
                break;
            case M3U_LOGIN:
                et_m3u_name.requestFocus();
                break;
            case XSTREAM_LOGIN:
                fragment = XstreamLoginFragment.newInstance("", "");
                break;
        }
        if (fragment != null) {
            // replace removes the previous login fragment rather than stacking it. Nothing is
            // added to the back stack, so onBackPressed alone decides where Back goes.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, fragment.getClass().getName()).commit();
        }
    }

    /**
     * With a model: deletes it (delete true), or saves it if new and logs in with it (FetchDataActivity).
     * Then, or without a model, lists the saved connections; none leads to the login options.
     */
    @SuppressLint("StaticFieldLeak")
    private class ConnectionTask extends AsyncTask<Void, Void, List<ConnectionInfoModel>> {
        /**
         * null means only list the saved connections; otherwise delete chooses between removing
         * the model and logging in with it.
         */
        private final ConnectionInfoModel model;
        private final boolean delete;

        ConnectionTask(ConnectionInfoModel model, boolean delete) {
            this.model = model;
            this.delete = delete;
        }

        @Override
        protected List<ConnectionInfoModel> doInBackground(Void... voids) {
            // After a delete, control falls through to reload the list, so the row disappears and
            // onPostExecute shows the removal toast.
            if (model != null && delete) {
                DatabaseRoom.with(mContext).deleteConnection(model.getUid());
            } else if (model != null) {
                // A new connection takes its id from the insert before setLastLogin uses it. A
                // connection tapped in the list keeps its uid and is only marked as the last
                // login.
                if (model.getUid() == 0) model.setUid(DatabaseRoom.with(mContext).insertConnection(model));
                DatabaseRoom.with(mContext).setLastLogin(model.getUid());
                // null is the signal to onPostExecute that a login took place rather than a list
                // load.
                return null;
            }
            return DatabaseRoom.with(mContext).getAllConnections();
        }

        @Override
        protected void onPostExecute(List<ConnectionInfoModel> list) {
            // Only the login path returns null, so model is set here.
            if (list == null) {
                UtilMethods.LogMethod("playlist_login", model.getType() + " " + model.getFriendly_name());
                Intent intent = new Intent(mContext, FetchDataActivity.class);
                intent.putExtra("connectionInfoModel", model);
                startActivity(intent);
                finish();
                return;
            }
            if (delete) Toast.makeText(mContext, getString(R.string.login_connection_removed), Toast.LENGTH_SHORT).show();
            savedConnectionCount = list.size();
            if (list.isEmpty()) {
                // The redirect happens only while the list screen is showing. For example,
                // long-pressing the last saved connection deletes it, the reload comes back empty,
                // and the options screen opens.
                if (currentPosition == CONNECTIONS_LIST) setFragment(LOGIN_OPTIONS);
                return;
            }
            recycler_connections.setAdapter(new ConnectionsAdapter(mContext, list, new ConnectionsAdapter.adapterInterface() {
                @Override
                public void onClick(ConnectionsAdapter.ConnectionsViewHolder holder, int position) {
                    // The listener captures the list just loaded, so position indexes the same
                    // rows the adapter shows.
                    new ConnectionTask(list.get(position), false).execute();
                }

                @Override
                public void onLongPressed(ConnectionsAdapter.ConnectionsViewHolder holder, int position) {
                    // A long press deletes at once and then reloads the list through the same
                    // task.
                    new ConnectionTask(list.get(position), true).execute();
                }
            }));
            recycler_connections.requestFocus();
        }
    }
}
