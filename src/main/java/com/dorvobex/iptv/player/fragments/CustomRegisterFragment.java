/*
 * Runs the registration screen inside CustomLoginActivity and, after a successful sign-up, logs
 * the same user in and opens MainActivity. The Register button checks the fields and captures the
 * id and passcode in user_idS and passwordS, then registerInterface posts them to the
 * remote-config register URL. If that reply reports no error, loginInterface posts the same
 * captured values to the login URL, builds and stores an OnlineUserModel, and hands it to goNext.
 * The Login button switches the host back to the login fragment, and Skip goes on with no user.
 * goNext updates the host's remote config, sets the login-shown flag and finishes the host.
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

public class CustomRegisterFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;


    private EditText et_register_userid, et_register_passcode, et_register_confirm_passcode;
    private TextView btn_register_login, btn_register_register, btn_register_skip;
    private ProgressBar progress_register;
    /**
     * Cast from getActivity() in onCreate, so the host must be a CustomLoginActivity; goNext and
     * goToLogin both rely on it.
     */
    private CustomLoginActivity mContext;

    /**
     * Written once per Register click and read by both request listeners, so the login that
     * follows registration sends exactly the credentials that were registered.
     */
    private String user_idS, passwordS;
    /**
     * Set only by loginInterface.parseJson, and the registration reply never fills it.
     */
    private OnlineUserModel mainModel = null;


    public CustomRegisterFragment() {
        // Required empty public constructor
    }

    public static CustomRegisterFragment newInstance(String param1, String param2) {
        CustomRegisterFragment fragment = new CustomRegisterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the login fragment, this one makes no saved-user check, so it always shows its
        // form.
        mContext = (CustomLoginActivity) getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_custom_register, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_register_login:
                goToLogin();
                break;
            case R.id.btn_register_register:
                if (isRegisterValid()) {
                    user_idS = et_register_userid.getText().toString();
                    passwordS = et_register_passcode.getText().toString();
                    // Logs the register URL from the host's remote config, and the request below
                    // goes to that same URL.
                    UtilMethods.LogMethod("fetch1231_status", String.valueOf(mContext.remoteConfigModel.onlineRegister));

                    new MyAsyncClass(mContext, 11111, mContext.remoteConfigModel.onlineRegister, null, registerInterface).execute();
                }
                break;
            case R.id.btn_register_skip:
                // Skip passes no user, as the login screen's skip does.
                goNext(null);
                break;
            default:
                break;
        }
    }

    private void bindViews(View view) {
        et_register_userid = view.findViewById(R.id.et_register_userid);
        et_register_passcode = view.findViewById(R.id.et_register_passcode);
        et_register_confirm_passcode = view.findViewById(R.id.et_register_confirm_passcode);
        btn_register_login = view.findViewById(R.id.btn_register_login);
        btn_register_register = view.findViewById(R.id.btn_register_register);
        btn_register_skip = view.findViewById(R.id.btn_register_skip);
        progress_register = view.findViewById(R.id.progress_register);

        btn_register_login.setOnClickListener(this);
        btn_register_register.setOnClickListener(this);
        btn_register_skip.setOnClickListener(this);


    }

    /**
     * Checks stop at the first failure, in this order: empty id, empty passcode, non-numeric
     * passcode, empty confirmation, then a mismatch. For example, passcode "1234" with
     * confirmation "1243" passes every check but the last and shows a toast.
     */
    private boolean isRegisterValid() {
        if (et_register_userid.getText().toString().length() <= 0) {
            et_register_userid.setError(mContext.getString(R.string.login_enter_user_id));
            return false;
        } else if (et_register_passcode.getText().toString().length() <= 0) {
            et_register_passcode.setError(mContext.getString(R.string.login_enter_password));
            return false;
        }
        String password = et_register_passcode.getText().toString();
        // The passcode must be numeric
        try {
            // "0042" parses and passes, "12ab" is rejected, and so is any value above 2147483647,
            // such as "9999999999".
            Integer.parseInt(password);
        } catch (NumberFormatException e) {
            Toast.makeText(mContext, mContext.getString(R.string.str_error_password_4_digit), Toast.LENGTH_LONG).show();
            return false;
        }
        if (et_register_confirm_passcode.getText().toString().length() <= 0) {
            et_register_confirm_passcode.setError(mContext.getString(R.string.login_enter_confirm_password));
            return false;
        } else if (!et_register_passcode.getText().toString().equalsIgnoreCase(et_register_confirm_passcode.getText().toString())) {
            Toast.makeText(mContext, mContext.getString(R.string.login_confirm_password_same), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void goToLogin() {
        // Asks the host to show its login fragment, using the constant the host defines.
        mContext.setFragment(mContext.CUSTOM_LOGIN_FRAGMENT);
    }


    /**
     * Handles the registration request only: it neither builds nor stores a user, and on success
     * it chains into loginInterface.
     */
    private MyAsyncClass.AsyncInterface registerInterface = new MyAsyncClass.AsyncInterface() {
        boolean jError;
        String error_msg;

        @Override
        public void onPreExecute() {
            // The register button stays hidden while the request runs, so it cannot be pressed
            // again until onSuccess or onError shows it.
            progress_register.setVisibility(View.VISIBLE);
            btn_register_register.setVisibility(View.GONE);
            progress_register.requestFocus();
        }

        @Override
        public void onSuccess() {
            progress_register.setVisibility(View.GONE);
            btn_register_register.setVisibility(View.VISIBLE);
            // jError starts false and changes only through parseJson, so a reply with no "error"
            // key counts as a successful registration.
            if (!jError) {
                // Registration succeeded, log in with the same credentials
                new MyAsyncClass(mContext, 11111, mContext.remoteConfigModel.onlineLogin, null, loginInterface).execute();
            } else {
                Toast.makeText(mContext, error_msg, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onError(String errorMsg) {
            progress_register.setVisibility(View.GONE);
            btn_register_register.setVisibility(View.VISIBLE);
            Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
        }

        @Override
        public void parseJson(String response) {
            try {
                JSONObject object = new JSONObject(response);
                // A key missing from the reply leaves the value from an earlier reply on this
                // listener.
                if (object.has("error")) {
                    jError = object.getBoolean("error");
                }
                if (object.has("status")) {
                    error_msg = object.getString("status");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not valid JSON becomes an error, so onSuccess shows the parser's
                // message instead of logging in.
                jError = true;
                error_msg = e.getMessage();
            }
        }

        @Override
        public RequestBody setParams() {
            // Sends the captured id and passcode as the multipart form fields "userid" and "pwd",
            // the same ones the login request uses.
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
     * Logs in right after registration and reuses the register screen's progress bar and button,
     * so the spinner that registerInterface hid reappears for this second request.
     */
    private MyAsyncClass.AsyncInterface loginInterface = new MyAsyncClass.AsyncInterface() {
        boolean jError;
        String error_msg;

        @Override
        public void onPreExecute() {
            progress_register.setVisibility(View.VISIBLE);
            btn_register_register.setVisibility(View.GONE);
            progress_register.requestFocus();
        }

        @Override
        public void onSuccess() {
            // On success the progress bar is left showing, because goNext finishes the host right
            // away.
            if (!jError) {
                goNext(mainModel);
            } else {
                progress_register.setVisibility(View.GONE);
                btn_register_register.setVisibility(View.VISIBLE);
                // Focus returns to the Register button, so a keyboard or remote user can retry
                // from there.
                btn_register_register.requestFocus();
                Toast.makeText(mContext, error_msg, Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onError(String errorMsg) {
            progress_register.setVisibility(View.GONE);
            btn_register_register.setVisibility(View.VISIBLE);
            Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
        }

        @Override
        public void parseJson(String response) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.has("error")) {
                    jError = object.getBoolean("error");
                }
                if (object.has("status")) {
                    error_msg = object.getString("status");
                }
                // A new model is built for every reply, and flags whose keys are absent stay at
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
                // The id is the captured registration input, not a value from the server.
                mainModel.setUserId(user_idS);

                // The user is saved whenever parsing gets this far, whatever the error flag says,
                // and the login fragment's saved-user check reads it on later launches.
                MyApplication.getInstance().getPrefManager().storeOnlineUser(mainModel);
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure is treated as a failed login, so onSuccess restores the button
                // and shows the message.
                jError = true;
                error_msg = e.getMessage();
            }
        }

        @Override
        public RequestBody setParams() {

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
     * Applies private access and premium status to the host's remote config before opening
     * MainActivity. With null, as from Skip, the config is left untouched.
     */
    private void goNext(OnlineUserModel onlineUserModel) {
        if (onlineUserModel != null) {
            if (onlineUserModel.isPrivateAccess()) {
                mContext.remoteConfigModel.setIs_private_access_on(true);
            } else {
                mContext.remoteConfigModel.setIs_private_access_on(false);
            }
            // Ads can only be switched off here: if showAds is true, a premium user turns it off
            // and anyone else keeps it on; if it is already false, it stays false.
            if (mContext.remoteConfigModel.isShowAds()) {
                if (onlineUserModel.isPremium()) {
                    mContext.remoteConfigModel.setShowAds(false);
                } else {
                    mContext.remoteConfigModel.setShowAds(true);
                }
            }
        }
        // This flag makes the login fragment skip itself on the next launch, even when no user was
        // stored.
        MyApplication.getInstance().getPrefManager().setIsLoginShown(true);
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        // Finishing the host takes both fragments off the back stack, so Back from MainActivity
        // does not return to them.
        mContext.finish();

    }


}
