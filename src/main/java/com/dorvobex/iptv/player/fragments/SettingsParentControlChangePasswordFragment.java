/*
 * Lets the user replace the stored parental-control password from a tab on the parental settings
 * screen. onCreateView inflates the layout and connects both buttons to this fragment's onClick.
 * Cancel closes the host activity. OK runs isValidFields and then writes the new value through the
 * application's preference manager. The same stored password is read to check the old entry and
 * then overwritten, and nothing is shown when the save succeeds.
 */
package com.dorvobex.iptv.player.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.utils.UtilMethods;

import java.util.Objects;

public class SettingsParentControlChangePasswordFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "req_tag";

    private String req_tag;
    /**
     * Set in onCreate from the host activity; isValidFields uses it for error strings and toasts.
     */
    private Context mContext;
    private FrameLayout frame_cp;
    private EditText cp_et_old_password, cp_et_new_password, cp_et_confirm_new_password;
    private TextView cp_btn_cancel, cp_btn_ok;

    public SettingsParentControlChangePasswordFragment() {

    }

    /**
     * The tag goes into the fragment's arguments under req_tag, so onCreate can read it back even
     * after the system recreates the fragment.
     */
    public static SettingsParentControlChangePasswordFragment newInstance(String param1) {
        SettingsParentControlChangePasswordFragment fragment = new SettingsParentControlChangePasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        if (getArguments() != null) {
            req_tag = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting_parent_control_change_password, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cp_btn_cancel:
                // Cancel closes the whole host activity, not just this tab; requireNonNull throws
                // if the fragment has no activity.
                Objects.requireNonNull(getActivity()).finish();
                break;

            case R.id.cp_btn_ok:
                // Logs the name of the thread handling the click under the thread123_ tag; it has
                // no bearing on the save.
                UtilMethods.LogMethod("thread123_", String.valueOf(Thread.currentThread().getName()));
                // The value saved is the field text as typed, so "0123" is stored with its leading
                // zero rather than as the parsed number.
                if (isValidFields()) {
                    String password = cp_et_new_password.getText().toString();
                    MyApplication.getInstance().getPrefManager().setParentalControlPassword(password);
                }
                break;
        }
    }

    private void bindViews(View view) {
        frame_cp = view.findViewById(R.id.frame_cp);
        cp_et_old_password = view.findViewById(R.id.cp_et_old_password);
        cp_et_new_password = view.findViewById(R.id.cp_et_new_password);
        cp_et_confirm_new_password = view.findViewById(R.id.cp_et_confirm_new_password);
        cp_btn_cancel = view.findViewById(R.id.cp_btn_cancel);
        cp_btn_ok = view.findViewById(R.id.cp_btn_ok);

        // Both buttons share onClick, which tells them apart by view id.
        cp_btn_cancel.setOnClickListener(this);
        cp_btn_ok.setOnClickListener(this);
    }

    /**
     * Empty fields are checked in order (old, new, confirm), and a new password under 4 characters
     * is refused with them. The first failing one gets an inline error and ends the check, so only
     * one field error shows at a time. Mismatches and a non-numeric new password are reported by
     * toast.
     */
    private boolean isValidFields() {
        if (cp_et_old_password.getText().toString().length() <= 0) {
            cp_et_old_password.setError(mContext.getString(R.string.parental_enter_old_password));
            return false;
        } else if (cp_et_new_password.getText().toString().length() <= 0) {
            cp_et_new_password.setError(mContext.getString(R.string.parental_enter_new_password));
            return false;
        } else if (cp_et_new_password.getText().toString().length() < 4) {
            cp_et_new_password.setError(mContext.getString(R.string.str_error_password_4_digit));
            return false;
        } else if (cp_et_confirm_new_password.getText().toString().length() <= 0) {
            cp_et_confirm_new_password.setError(mContext.getString(R.string.parental_enter_confirm_new_password));
            return false;
        } else {
            // A null stored password skips the old-password comparison below, so any non-empty old
            // entry passes.
            String password = MyApplication.getInstance().getPrefManager().getParentalControlPassword();
            // The comparison ignores case; for all-digit passwords that gives the same result as
            // an exact match.
            if (password != null && !cp_et_old_password.getText().toString().equalsIgnoreCase(password)) {
                Toast.makeText(mContext, mContext.getString(R.string.parental_invalid_old_password),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            // The new password must be numeric, as the enter-password screen requires.
            try {
                // Only whether the text parses matters, and the parsed value is discarded. "12a4"
                // throws, and so does a number outside int range such as "99999999999".
                Integer.parseInt(cp_et_new_password.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(mContext, mContext.getString(R.string.str_error_password_4_digit),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            // Checked last, so a mismatch is only reported once the new password is already
            // numeric and at least 4 characters.
            if (!cp_et_new_password.getText().toString().equalsIgnoreCase(cp_et_confirm_new_password.getText().toString())) {
                Toast.makeText(mContext, mContext.getString(R.string.login_confirm_password_same),
                        Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }
}
