/*
 * Draws a programme guide on a Canvas as a grid. A header carries half-hour labels, and below it
 * each channel gets one row: a fixed-width name cell, then programme cells placed on a time axis
 * that starts at windowStart. Touch goes through a GestureDetector that scrolls time and rows or
 * taps a cell, while D-pad keys move the selection. Both paths end in select(), which stores the
 * row and programme index, scrolls them into view, redraws and calls onSelected. A listener must
 * be set before any selection, since select() and click() call it directly.
 */
package com.dorvobex.iptv.player.epg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dorvobex.iptv.player.common.CommonMethods;
import com.dorvobex.iptv.player.models.EPGModel;
import com.dorvobex.iptv.player.models.LiveChannelWithEpgModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The EPG grid: one row per channel, its programmes laid out on a time axis, drawn on a Canvas.
 * One programme is selected; clicking the programme that was clicked last counts as a double click.
 */
public class EPGView extends View {

    /**
     * Callbacks get the row index in the current list and the programme, which is null when the
     * row has no programmes.
     */
    public interface performActionOnEvent {
        void onClick(int position, EPGModel event);

        void onDoubleClick(int channelPosition, EPGModel event);

        void onSelected(int position, EPGModel event);
    }

    /**
     * HALF_HOUR is the grid step in milliseconds; window starts and header labels are floored to
     * its multiples.
     */
    private static final long HALF_HOUR = 30 * 60 * 1000L;
    private static final int COLOR_CELL = 0xFF1E2A5A, COLOR_NOW = 0xFF2E3F80, COLOR_SELECTED = 0xFFFFB300;
    private final float rowHeight, headerHeight, nameWidth, pxPerMinute, pad;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat timeFormat;
    private final GestureDetector gestureDetector;
    private performActionOnEvent listener;
    private List<LiveChannelWithEpgModel> epgList;
    public int currentSelectedChannelPosition;
    /**
     * Index into the selected row's epg list, -1 when nothing is selected or the row is empty.
     */
    private int selectedEventIndex = -1;
    /**
     * The programme clicked last, compared by identity to detect a double click.
     */
    private EPGModel lastClicked;
    private float rowOffset;
    /**
     * Epoch time at the left edge of the programme area, starting at now floored to a multiple of
     * 30 minutes.
     */
    private long windowStart = System.currentTimeMillis() / HALF_HOUR * HALF_HOUR;

    public EPGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rowHeight = 56 * density;
        headerHeight = 32 * density;
        nameWidth = 160 * density;
        pxPerMinute = 6 * density;
        pad = 8 * density;
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        timeFormat = CommonMethods.getEPGTimeFormat(context);
        setFocusable(true);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Converts finger distance to time: at density 2 pxPerMinute is 12, so dx of 120
                // px moves the window 10 minutes (600000 ms) later, with no bound either way.
                windowStart += (long) (dx / pxPerMinute * 60000);
                // Clamps the offset between 0 and the rows' height minus the area under the
                // header; with fewer rows than fit, the upper bound is negative and the offset
                // stays 0.
                rowOffset = Math.max(0, Math.min(rowOffset + dy, rowCount() * rowHeight - getHeight() + headerHeight));
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Example: with rowHeight 112, header 64 and rowOffset 100, a tap at y 300 lands
                // in row (300 - 64 + 100) / 112 = 3.
                int row = (int) ((e.getY() - headerHeight + rowOffset) / rowHeight);
                if (e.getY() < headerHeight || row >= rowCount())
                    return false;
                // A tap on the name column selects what airs now on that row; elsewhere x is
                // converted back to a time on the axis.
                long time = e.getX() < nameWidth ? System.currentTimeMillis()
                        : windowStart + (long) ((e.getX() - nameWidth) / pxPerMinute * 60000);
                select(row, indexAt(row, time));
                click();
                return true;
            }
        });
    }

    public void setOnActionListener(performActionOnEvent listener) {
        this.listener = listener;
    }

    /**
     * Indexes from the old list may not fit the new one, so selection, click memory and scroll are
     * reset; windowStart is kept.
     */
    public void setEpgList(List<LiveChannelWithEpgModel> epgList) {
        this.epgList = epgList;
        currentSelectedChannelPosition = 0;
        selectedEventIndex = -1;
        lastClicked = null;
        rowOffset = 0;
        invalidate();
    }

    /** Selects the given channel's row (the first row when it is not in the list) at its current programme. */
    public void selectCurrentSelected(LiveChannelWithEpgModel current) {
        if (rowCount() == 0)
            return;
        int row = 0;
        // Matches by stream id; if several rows share it the last wins, and a null argument keeps
        // row 0.
        for (int i = 0; current != null && i < epgList.size(); i++) {
            if (epgList.get(i).getLiveTVModel().getStream_id().equals(current.getLiveTVModel().getStream_id()))
                row = i;
        }
        select(row, indexAt(row, System.currentTimeMillis()));
        requestFocus();
    }

    /** Left and right move through the row's programmes, up and down between channels; false at an edge. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (rowCount() == 0)
            return super.onKeyDown(keyCode, event);
        int row = currentSelectedChannelPosition;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // At a row edge the key is left unconsumed for the rest of the view hierarchy.
                if (selectedEventIndex <= 0)
                    return false;
                select(row, selectedEventIndex - 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (selectedEventIndex >= epgList.get(row).getEpg_list().size() - 1)
                    return false;
                select(row, selectedEventIndex + 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                int next = keyCode == KeyEvent.KEYCODE_DPAD_UP ? row - 1 : row + 1;
                if (next < 0 || next >= rowCount())
                    return false;
                EPGModel selected = selectedEvent();
                // Picks the programme running at the selected one's start, or at the window edge
                // if later, keeping roughly the same time column.
                select(next, indexAt(next, selected != null ? Math.max(selected.getStart_time(), windowStart) : windowStart));
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                click();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onDown returns true so the detector receives the rest of the gesture.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private int rowCount() {
        return epgList == null ? 0 : epgList.size();
    }

    /** The first programme of the row not ended at the time, else its last; -1 for a row without programmes. */
    private int indexAt(int row, long time) {
        List<EPGModel> list = epgList.get(row).getEpg_list();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getEnd_time() > time)
                return i;
        }
        // Example: end times 20:00 and 21:00 with a time of 20:30 give index 1; a time of 22:00
        // falls back to index 1 as the last.
        return list.size() - 1;
    }

    private EPGModel selectedEvent() {
        return selectedEventIndex < 0 ? null : epgList.get(currentSelectedChannelPosition).getEpg_list().get(selectedEventIndex);
    }

    private void select(int row, int eventIndex) {
        currentSelectedChannelPosition = row;
        selectedEventIndex = eventIndex;
        // Scrolling before invalidate() lets the redraw already show the new selection in view.
        scrollToSelected();
        invalidate();
        listener.onSelected(row, selectedEvent());
    }

    private void click() {
        EPGModel event = selectedEvent();
        // The same EPGModel object clicked again, by tap or Enter, counts as a double click; a
        // null selection always goes to onClick.
        if (event != null && event == lastClicked) {
            listener.onDoubleClick(currentSelectedChannelPosition, event);
        } else {
            lastClicked = event;
            listener.onClick(currentSelectedChannelPosition, event);
        }
    }

    private void scrollToSelected() {
        // Aligns a row above the view to the top and one below to the bottom; before layout
        // (height 0) only the upward case applies.
        float top = currentSelectedChannelPosition * rowHeight;
        float visible = getHeight() - headerHeight;
        if (top < rowOffset)
            rowOffset = top;
        else if (getHeight() > 0 && top + rowHeight > rowOffset + visible)
            rowOffset = top + rowHeight - visible;
        EPGModel event = selectedEvent();
        long span = (long) ((getWidth() - nameWidth) / pxPerMinute * 60000);
        // span is the time visible across the programme area; a programme wholly outside it moves
        // the window to its start floored to the half hour.
        if (event != null && getWidth() > 0 && (event.getEnd_time() <= windowStart || event.getStart_time() >= windowStart + span))
            windowStart = event.getStart_time() / HALF_HOUR * HALF_HOUR;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (rowCount() > 0)
            scrollToSelected();
    }

    private float xOf(long time) {
        // Example: at density 2 (nameWidth 320, pxPerMinute 12), 30 minutes after windowStart maps
        // to x = 320 + 30 * 12 = 680.
        return nameWidth + (time - windowStart) / 60000f * pxPerMinute;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        long now = System.currentTimeMillis();
        paint.setColor(COLOR_CELL);
        canvas.drawRect(0, 0, width, headerHeight, paint);
        paint.setColor(Color.WHITE);
        // Starts at the mark at or before windowStart, so after a scroll the first mark may lie
        // left of the name column and is skipped.
        for (long t = windowStart / HALF_HOUR * HALF_HOUR; xOf(t) < width; t += HALF_HOUR) {
            if (xOf(t) >= nameWidth)
                canvas.drawText(timeFormat.format(new Date(t)), xOf(t) + pad / 2, headerHeight - pad, paint);
        }
        canvas.save();
        canvas.clipRect(0, headerHeight, width, getHeight());
        // Starts at the first row reaching under the header and stops once a row's top passes the
        // bottom edge.
        for (int row = (int) (rowOffset / rowHeight); row < rowCount(); row++) {
            float top = headerHeight + row * rowHeight - rowOffset;
            if (top > getHeight())
                break;
            LiveChannelWithEpgModel channel = epgList.get(row);
            boolean selectedRow = row == currentSelectedChannelPosition;
            drawCell(canvas, 0, top, nameWidth, channel.getLiveTVModel().getName(), selectedRow ? COLOR_NOW : COLOR_CELL);
            List<EPGModel> list = channel.getEpg_list();
            for (int i = 0; i < list.size(); i++) {
                EPGModel event = list.get(i);
                // Cells are cut at the name column and the right edge; a programme outside the
                // window gets right <= left and is skipped.
                float left = Math.max(nameWidth, xOf(event.getStart_time()));
                float right = Math.min(width, xOf(event.getEnd_time()));
                if (right > left) {
                    boolean airing = event.getStart_time() <= now && now < event.getEnd_time();
                    drawCell(canvas, left, top, right, event.getProgramme_title(),
                            selectedRow && i == selectedEventIndex ? COLOR_SELECTED : airing ? COLOR_NOW : COLOR_CELL);
                }
            }
        }
        canvas.restore();
        // Drawn after restore() so the now line spans the header too; hidden when now lies left of
        // the programme area.
        if (xOf(now) >= nameWidth) {
            paint.setColor(Color.RED);
            canvas.drawLine(xOf(now), 0, xOf(now), getHeight(), paint);
        }
    }

    private void drawCell(Canvas canvas, float left, float top, float right, String text, int color) {
        paint.setColor(color);
        canvas.drawRect(left + 1, top + 1, right - 1, top + rowHeight - 1, paint);
        canvas.save();
        // The clip stops long titles half a pad before the cell's right edge instead of running
        // into the next cell.
        canvas.clipRect(left, top, right - pad / 2, top + rowHeight);
        paint.setColor(Color.WHITE);
        canvas.drawText(text == null ? "" : text, left + pad, top + rowHeight / 2 + paint.getTextSize() / 3, paint);
        canvas.restore();
    }
}
