/*
 * Validates the four fields, builds a ConnectionInfoModel from them and posts the username and
 * password as a form through MyAsyncClass. loginInterface drives the UI around the request.
 * onPreExecute swaps the button for a progress bar, and parseJson checks the reply and stores the
 * connection on success. onSuccess uses the loggedIn flag that parseJson sets to either start the
 * next activity or show a wrong-credentials message, while onError restores the button and shows
 * the given message. connectionInfoModel is the state shared between the click handler and these
 * callbacks.
 */
package com.dorvobex.iptv.player.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.FetchDataActivity;
import com.dorvobex.iptv.player.base.BaseActivity;
import com.dorvobex.iptv.player.common.MyAsyncClass;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.utils.UtilMethods;

import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Xtream codes login, hosted by CustomLoginActivity or PlaylistLoginActivity: checks the server URL,
 * username and password with player_api.php, saves the connection as the last login and opens
 * FetchDataActivity.
 */
public class XstreamLoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys for the two string arguments that newInstance stores and onCreate reads into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private EditText et_xstream_name, et_xstream_url, et_xstream_username, et_xstream_password;
    private TextView btn_xstream_login;
    private ProgressBar progress_xstream;
    private BaseActivity mContext;

    /**
     * Built anew on each valid login click and read by setParams, parseJson and onSuccess.
     * parseJson adds the expiry and database uid before the model is passed to FetchDataActivity.
     */
    private ConnectionInfoModel connectionInfoModel;

    public XstreamLoginFragment() {
        // Required empty public constructor
    }

    public static XstreamLoginFragment newInstance(String param1, String param2) {
        XstreamLoginFragment fragment = new XstreamLoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires a BaseActivity host; the callbacks use it as context and finish it
        // after a successful login.
        mContext = (BaseActivity) getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xstream_login, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        et_xstream_name = view.findViewById(R.id.et_xstream_name);
        et_xstream_url = view.findViewById(R.id.et_xstream_url);
        et_xstream_username = view.findViewById(R.id.et_xstream_username);
        et_xstream_password = view.findViewById(R.id.et_xstream_password);
        btn_xstream_login = view.findViewById(R.id.btn_xstream_login);
        progress_xstream = view.findViewById(R.id.progress_xstream);
        btn_xstream_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_xstream_login:
                // Nothing is built or sent unless every field passes; isLoginValid marks the first
                // field that fails.
                if (isLoginValid()) {
                    connectionInfoModel = new ConnectionInfoModel();
                    connectionInfoModel.setType("portal");
                    // Name, URL and username are stored trimmed, matching the trimmed text that
                    // isLoginValid checked.
                    connectionInfoModel.setFriendly_name(et_xstream_name.getText().toString().trim());
                    // Trailing slashes are stripped so the request path gets exactly one. For
                    // example, a URL ending in "//" loses both slashes, and appending
                    // "/player_api.php" then yields a single slash.
                    connectionInfoModel.setDomain_url(et_xstream_url.getText().toString().trim().replaceAll("/+$", ""));
                    connectionInfoModel.setUsername(et_xstream_username.getText().toString().trim());
                    // The password is stored untrimmed, so leading or trailing spaces are sent as
                    // part of it; isLoginValid also checks it untrimmed.
                    connectionInfoModel.setPassword(et_xstream_password.getText().toString());
                    new MyAsyncClass(mContext, 2, connectionInfoModel.getDomain_url() + "/player_api.php", null, loginInterface).execute();
                }
                break;
        }
    }

    /** Stops at the first empty field, or at a server URL that is not an http(s) URL. */
    private boolean isLoginValid() {
        String url = et_xstream_url.getText().toString().trim();
        // Checks run in the order name, URL, username, password, and each click marks only the
        // first problem found.
        if (et_xstream_name.getText().toString().trim().isEmpty()) {
            et_xstream_name.setError(getString(R.string.login_enter_name));
            return false;
        } else if (!UtilMethods.isHttpUrl(url)) {
            et_xstream_url.setError(getString(R.string.login_enter_url));
            return false;
        } else if (et_xstream_username.getText().toString().trim().isEmpty()) {
            et_xstream_username.setError(getString(R.string.login_enter_username));
            return false;
        } else if (et_xstream_password.getText().toString().isEmpty()) {
            et_xstream_password.setError(getString(R.string.login_enter_password));
            return false;
        }
        return true;
    }

    private final MyAsyncClass.AsyncInterface loginInterface = new MyAsyncClass.AsyncInterface() {
        // Set only by parseJson after a reply with auth 1 and read by onSuccess. It is reset in
        // onPreExecute so a previous attempt cannot carry over.
        boolean loggedIn;

        @Override
        public void onPreExecute() {
            loggedIn = false;
            progress_xstream.setVisibility(View.VISIBLE);
            btn_xstream_login.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess() {
            // The button comes back on both outcomes so the user can retry after a failed login.
            progress_xstream.setVisibility(View.GONE);
            btn_xstream_login.setVisibility(View.VISIBLE);
            if (loggedIn) {
                Intent intent = new Intent(mContext, FetchDataActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                startActivity(intent);
                // Finishing the host takes the login screen off the back stack once
                // FetchDataActivity is started.
                mContext.finish();
            } else {
                // Reached when parseJson did not set loggedIn: auth was not 1, user_info was
                // missing, or the reply was not JSON.
                Toast.makeText(mContext, getString(R.string.login_wrong_credentials), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onError(String errorMsg) {
            progress_xstream.setVisibility(View.GONE);
            btn_xstream_login.setVisibility(View.VISIBLE);
            Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
        }

        /** An auth of 1 saves the connection (exp_date seconds, none for unlimited) as the last login. */
        @Override
        public void parseJson(String response) {
            try {
                JSONObject user_info = new JSONObject(response).getJSONObject("user_info");
                // optInt gives 0 when auth is absent, so only an explicit 1 continues; anything
                // else leaves loggedIn false.
                if (user_info.optInt("auth") != 1) return;
                String exp = user_info.optString("exp_date");
                // Only an all-digit exp_date is parsed, so "1800" gives 1800. Other text, such as
                // an empty string, becomes -1, which the account info page shows as unlimited.
                connectionInfoModel.setExpire_date(exp.matches("\\d+") ? Long.parseLong(exp) : -1);
                // The insert returns the new row id, which becomes the model's uid before the
                // connection is marked as the last login and passed on.
                long uid = DatabaseRoom.with(mContext).insertConnection(connectionInfoModel);
                connectionInfoModel.setUid(uid);
                DatabaseRoom.with(mContext).setLastLogin(uid);
                loggedIn = true;
            } catch (Exception e) {
                UtilMethods.LogMethod("xstream_login", String.valueOf(e));
            }
        }

        @Override
        public RequestBody setParams() {
            // Credentials are sent in a form-encoded body rather than in the URL.
            return new FormBody.Builder()
                    .add("username", connectionInfoModel.getUsername())
                    .add("password", connectionInfoModel.getPassword())
                    .build();
        }

        @Override
        public HashMap<String, String> setHeaders() {
            return null;
        }
    };
}
