/*
 * Runs the sign-in screen inside CustomLoginActivity and moves the user on to MainActivity. As
 * soon as the fragment is created, checkVisibility looks at saved preferences and may go straight
 * to MainActivity. Otherwise the Login button checks the typed fields, captures them, and sends a
 * MyAsyncClass request to the remote-config login URL; loginInterface builds the form body, parses
 * the reply into an OnlineUserModel and decides whether to go on. Register swaps in the register
 * fragment, and Skip goes on with no user. Every way forward passes through goNext, which updates
 * the host's remote config, marks the login as shown and finishes the host.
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

import com.dorvobex.iptv.player.MainActivity;
import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.CustomLoginActivity;
import com.dorvobex.iptv.player.common.MyAsyncClass;
import com.dorvobex.iptv.player.models.OnlineUserModel;
import com.dorvobex.iptv.player.utils.UtilMethods;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomLoginFragment extends Fragment implements View.OnClickListener {


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;

    private EditText et_login_userid, et_login_passcode;
    private TextView btn_login_login, btn_login_register, btn_login_skip;
    private ProgressBar progress_login;
    /**
     * Taken from getActivity() with a cast, so the host must be a CustomLoginActivity or onCreate
     * throws a ClassCastException.
     */
    private CustomLoginActivity mContext;

    /**
     * Captured when Login is clicked and read later by setParams and parseJson, so the request and
     * the stored user both use the text as it was at the click.
     */
    private String user_idS, passwordS;

    /**
     * Filled by loginInterface.parseJson and handed to goNext when the reply has no error.
     */
    private OnlineUserModel mainModel = null;

    public CustomLoginFragment() {
        // Required empty public constructor
    }


    public static CustomLoginFragment newInstance(String param1, String param2) {
        CustomLoginFragment fragment = new CustomLoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext must be set before checkVisibility, because goNext uses it to start
        // MainActivity and to finish the host.
        mContext = (CustomLoginActivity) getActivity();
        // This may start MainActivity and finish the host before any view exists, and the argument
        // reading below still runs afterwards.
        checkVisibility();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_custom_login, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login_login:
                if (isLoginValid()) {
                    user_idS = et_login_userid.getText().toString();
                    passwordS = et_login_passcode.getText().toString();
                    // Logs the login URL taken from the host's remote config, and the request
                    // below goes to that same URL.
                    UtilMethods.LogMethod("fetch1231_status", String.valueOf(mContext.remoteConfigModel.onlineLogin));
                    new MyAsyncClass(mContext, 11111, mContext.remoteConfigModel.onlineLogin, null, loginInterface).execute();
                }
                break;
            case R.id.btn_login_register:
                mContext.setFragment(mContext.CUSTOM_REGISTER_FRAGMENT);
                break;
            case R.id.btn_login_skip:
                // Passing null leaves the private-access and show-ads flags in remote config as
                // they are.
                goNext(null);
                break;
            default:
                break;
        }
    }

    /**
     * Skips the screen for returning users: either the login-shown flag is already set, or a
     * stored user has a non-empty id.
     */
    private void checkVisibility() {
        OnlineUserModel onlineUserModel = MyApplication.getInstance().getPrefManager().getOnlineUser();
        // goNext sets this flag, so after any earlier skip or login the screen is passed over,
        // even when the stored user is null.
        if (MyApplication.getInstance().getPrefManager().getIsLoginShown()) {
            UtilMethods.LogMethod("login123_iffff", "else iffff");
            goNext(onlineUserModel);

        } else {
            if (onlineUserModel != null) {
                UtilMethods.LogMethod("login123_iffff", String.valueOf(onlineUserModel));
                // A null or empty id such as "" counts as no saved login, and the screen stays.
                if (onlineUserModel.getUserId() != null) {
                    if (!onlineUserModel.getUserId().equalsIgnoreCase("")) {
                        goNext(onlineUserModel);
                    }
                }


            }
        }


    }

    private void bindViews(View view) {
        et_login_userid = view.findViewById(R.id.et_login_userid);
        et_login_passcode = view.findViewById(R.id.et_login_passcode);
        btn_login_login = view.findViewById(R.id.btn_login_login);
        btn_login_register = view.findViewById(R.id.btn_login_register);
        btn_login_skip = view.findViewById(R.id.btn_login_skip);
        progress_login = view.findViewById(R.id.progress_login);

        btn_login_login.setOnClickListener(this);
        btn_login_register.setOnClickListener(this);
        btn_login_skip.setOnClickListener(this);


    }

    private void bindData() {


    }

    /**
     * Checks run in order and stop at the first failure: empty user id, then empty passcode (each
     * flagged on its field), then a non-numeric passcode (shown as a toast).
     */
    private boolean isLoginValid() {
        if (et_login_userid.getText().toString().length() <= 0) {
            et_login_userid.setError(mContext.getString(R.string.login_enter_user_id));
            return false;
        } else if (et_login_passcode.getText().toString().length() <= 0) {
            et_login_passcode.setError(mContext.getString(R.string.login_enter_password));
            return false;
        }
        String password = et_login_passcode.getText().toString();
        // The passcode must be numeric
        try {
            // Integer.parseInt accepts "1234" and "-12" but rejects "12a4", and it also rejects
            // "9999999999" because that exceeds 2147483647.
            Integer.parseInt(password);
        } catch (NumberFormatException e) {
            Toast.makeText(mContext, mContext.getString(R.string.str_error_password_4_digit), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }


    /**
     * Handles the login request, and its jError and error_msg fields carry the result of parseJson
     * over to onSuccess.
     */
    private MyAsyncClass.AsyncInterface loginInterface = new MyAsyncClass.AsyncInterface() {
        boolean jError;
        String error_msg;

        @Override
        public void onPreExecute() {
            // The login button stays hidden while the request runs, so it cannot be pressed again
            // until onSuccess or onError shows it.
            progress_login.setVisibility(View.VISIBLE);
            btn_login_login.setVisibility(View.GONE);
            progress_login.requestFocus();
        }

        @Override
        public void onSuccess() {
            progress_login.setVisibility(View.GONE);
            btn_login_login.setVisibility(View.VISIBLE);
            // jError is false unless a reply said otherwise, so a reply with no "error" key counts
            // as success.
            if (!jError) {
                goNext(mainModel);
            } else {
                Toast.makeText(mContext, error_msg, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onError(String errorMsg) {
            progress_login.setVisibility(View.GONE);
            btn_login_login.setVisibility(View.VISIBLE);
            Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
        }

        @Override
        public void parseJson(String response) {
            try {
                JSONObject object = new JSONObject(response);
                // A key missing from the reply leaves the value from an earlier reply on this same
                // listener.
                if (object.has("error")) {
                    jError = object.getBoolean("error");
                }
                if (object.has("status")) {
                    error_msg = object.getString("status");
                }
                // A fresh model is built for each reply, and flags whose keys are missing stay at
                // the model's defaults.
                mainModel = new OnlineUserModel();
                if (object.has("private_access")) {
                    // Only the value 1 grants private access and any other number clears it. A
                    // non-numeric value throws, which skips setting the user id and storing the
                    // user, and the login counts as failed.
                    if (object.getInt("private_access") == 1) {
                        mainModel.setPrivateAccess(true);
                    } else {
                        mainModel.setPrivateAccess(false);
                    }
                }
                if (object.has("premuim")) {
                    if (object.getInt("premuim") == 1) {
                        mainModel.setPremium(true);
                    } else {
                        mainModel.setPremium(false);
                    }
                }
                // The id comes from the captured input, not from the server reply.
                mainModel.setUserId(user_idS);

                // The user is saved whenever parsing gets this far, whatever the error flag says,
                // and checkVisibility reads this saved user on later launches.
                MyApplication.getInstance().getPrefManager().storeOnlineUser(mainModel);
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not valid JSON becomes an error, so onSuccess shows the parser's
                // message.
                jError = true;
                error_msg = e.getMessage();
            }
        }

        @Override
        public RequestBody setParams() {
            // Sends the captured id and passcode as the multipart form fields "userid" and "pwd".
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("userid", user_idS)
                    .addFormDataPart("pwd", passwordS);
            return multipartBuilder.build();
        }

        @Override
        public HashMap<String, String> setHeaders() {
            return null;
        }
    };

    /**
     * Applies the user's flags to the shared remote config, then leaves the login flow for good.
     */
    private void goNext(OnlineUserModel onlineUserModel) {
        if (onlineUserModel != null) {
            if (onlineUserModel.isPrivateAccess()) {
                mContext.remoteConfigModel.setIs_private_access_on(true);
            } else {
                mContext.remoteConfigModel.setIs_private_access_on(false);
            }
            // Ads can only be turned off here, never on: with showAds true, a premium user sets it
            // to false and a non-premium user keeps it true; with showAds false, it stays false.
            if (mContext.remoteConfigModel.isShowAds()) {
                if (onlineUserModel.isPremium()) {
                    mContext.remoteConfigModel.setShowAds(false);
                } else {
                    mContext.remoteConfigModel.setShowAds(true);
                }
            }
        }
        // Setting this makes checkVisibility skip the screen on later launches.
        MyApplication.getInstance().getPrefManager().setIsLoginShown(true);
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        // Finishing the host removes it from the back stack, so Back from MainActivity does not
        // return to this screen.
        mContext.finish();
    }
}
