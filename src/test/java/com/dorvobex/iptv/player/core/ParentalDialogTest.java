package com.dorvobex.iptv.player.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.common.CustomDialogs;
import com.dorvobex.iptv.player.common.CustomInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The PIN check that guards locked categories. */
@RunWith(RobolectricTestRunner.class)
public class ParentalDialogTest {
    private final StringBuilder calls = new StringBuilder();
    private Dialog dialog;

    @Before
    public void showDialog() {
        MyApplication.getInstance().getPrefManager().setParentalControlPassword("1234");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CustomDialogs.showParentalDialog(activity, new CustomInterface.onParentalListener() {
            @Override
            public void onSubmit(Dialog d) {
                calls.append("submit;");
            }

            @Override
            public void onCancel(Dialog d) {
                calls.append("cancel;");
            }
        });
        dialog = ShadowDialog.getLatestDialog();
    }

    private void enter(String pin) {
        ((EditText) dialog.findViewById(R.id.et_parental_password)).setText(pin);
        dialog.findViewById(R.id.btn_parental_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void wrongPinIsRefusedAndAskedAgain_thenTheSavedPinPasses() {
        enter("9999");
        assertEquals("", calls.toString());
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txt_parental_error).getVisibility());
        assertEquals("", ((EditText) dialog.findViewById(R.id.et_parental_password)).getText().toString());
        enter("1234");
        assertEquals("submit;", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelReportsOnCancelOnce() {
        dialog.findViewById(R.id.btn_parental_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("cancel;", calls.toString());
        assertFalse(dialog.isShowing());
    }
}
