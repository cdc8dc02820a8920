/*
 * Draws a horizontal track at two thirds of the view height, with evenly spaced ticks, one per
 * entry of locuses, and a thumb labelled HH:mm over selectedIndex. setData() replaces the list and
 * selects its last entry, and setPosition() moves the thumb without notifying the listener.
 * Touches map the finger's x back to the nearest index and report it through OnSeekListener. xOf()
 * and the touch handler share the trackStart()/trackEnd() bounds, so drawing and hit-testing
 * agree.
 */
package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvenia.russula.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.pellato.android.duxue.entity.response.YunduoShowStudentLocusResponse.StudentYunduoLocuse;

/**
 * Slider over a day's track points: one tick per point, a thumb on the chosen point with its
 * start time above it. Dragging reports the index of the nearest point to OnSeekListener.
 */
public class TimeLocusSeekBar extends View {

    private ArrayList<StudentYunduoLocuse> locuses = new ArrayList<StudentYunduoLocuse>();
    private OnSeekListener onSeekListener;
    private int selectedIndex = 0;
    private Paint trackPaint, thumbPaint, textPaint;
    /**
     * Uses the default locale and time zone, so labels follow the device's time zone.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public TimeLocusSeekBar(Context context) {
        super(context);
        initPaints();
    }

    public TimeLocusSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TimeLocusSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        float density = getResources().getDisplayMetrics().density;
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(getResources().getColor(R.color.line));
        trackPaint.setStrokeWidth(2 * density);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(getResources().getColor(R.color.dark_orange));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.dark_orange));
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSeekListener(OnSeekListener onSeekListener) {
        this.onSeekListener = onSeekListener;
    }

    /**
     * Shows the given points with the thumb on the last (newest) one.
     */
    public void setData(ArrayList<StudentYunduoLocuse> locuses) {
        this.locuses = locuses == null ? new ArrayList<StudentYunduoLocuse>() : locuses;
        // An empty list gives 0 rather than -1; onDraw and onTouchEvent return before reading that
        // index.
        selectedIndex = Math.max(0, this.locuses.size() - 1);
        invalidate();
    }

    /**
     * Moves the thumb to the point at the given index, as playback advances.
     */
    public void setPosition(int index) {
        // Out-of-range indexes are ignored and the thumb stays put.
        if (index >= 0 && index < locuses.size()) {
            selectedIndex = index;
            invalidate();
        }
    }

    private float trackStart() {
        // Both ends sit 16 dp inside the padding, which keeps the 7 dp thumb from being clipped.
        return getPaddingLeft() + 16 * getResources().getDisplayMetrics().density;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - 16 * getResources().getDisplayMetrics().density;
    }

    private float xOf(int index) {
        // With one point there is no span to divide, so it sits at the track start.
        if (locuses.size() < 2) {
            return trackStart();
        }
        // Linear placement: 5 points on a track from 16 to 416 px put index 2 at 16 + 400 * 2 / 4
        // = 216.
        return trackStart() + (trackEnd() - trackStart()) * index / (locuses.size() - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float y = getHeight() * 2 / 3f;
        canvas.drawLine(trackStart(), y, trackEnd(), y, trackPaint);
        if (locuses.isEmpty()) {
            return;
        }
        for (int i = 0; i < locuses.size(); i++) {
            canvas.drawCircle(xOf(i), y, 2 * density, trackPaint);
        }
        float x = xOf(selectedIndex);
        canvas.drawCircle(x, y, 7 * density, thumbPaint);
        // getStart() is treated as seconds since the epoch and converted to milliseconds for Date.
        String time = timeFormat.format(new Date(locuses.get(selectedIndex).getStart() * 1000L));
        canvas.drawText(time, x, y - 12 * density, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locuses.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int index = 0;
                if (locuses.size() > 1) {
                    // Inverts xOf(): with 5 points on the 16 to 416 track, a touch at 300 px gives
                    // fraction 0.71, times 4 is 2.84, rounded to 3; touches past either end clamp
                    // to the first or last index.
                    float fraction = (event.getX() - trackStart()) / (trackEnd() - trackStart());
                    index = Math.round(fraction * (locuses.size() - 1));
                    index = Math.max(0, Math.min(locuses.size() - 1, index));
                }
                // Moves within the same index neither redraw nor notify, but ACTION_UP reports the
                // final index even if it did not change.
                if (index != selectedIndex || event.getAction() == MotionEvent.ACTION_UP) {
                    selectedIndex = index;
                    invalidate();
                    if (onSeekListener != null) {
                        onSeekListener.onSeek(index);
                    }
                }
                // While the finger is down the parent may not intercept, so a scrolling container
                // cannot take over the drag; ACTION_UP allows it again.
                getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnSeekListener {
        void onSeek(int value);
    }
}
