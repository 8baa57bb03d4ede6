package com.dorvobex.iptv.player.views;

import android.content.Context;
import android.util.AttributeSet;

import com.dorvobex.iptv.player.common.CommonMethods;

import java.util.Date;

/** Shows the time in the saved time format (12 or 24 hour) and keeps it current while attached. */
public class WDigitalClock extends WDate {

    public WDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String format(Date date) {
        return CommonMethods.getEPGTimeFormat(getContext()).format(date);
    }
}
