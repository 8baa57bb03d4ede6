/*
 * Redraws the date text from a Runnable that reposts itself. The Runnable starts when the view is
 * attached and is cancelled when it is detached. Subclasses change only format().
 */
package com.dorvobex.iptv.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Shows today's date and keeps it current while attached. */
public class WDate extends TextView {

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            setText(format(new Date(now)));
            // The delay lines the next run up with the next whole second. For example, when now
            // ends in 300 ms, the next run comes 700 ms later.
            postDelayed(this, 1000 - now % 1000);
        }
    };

    public WDate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected String format(Date date) {
        return new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).format(date);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ticker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the callback before detaching stops the ticker from reposting onto a view that
        // is off screen.
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }
}
