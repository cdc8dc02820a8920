/*
 * Draws the 27 labels in equal-height cells and turns the finger's Y position into a cell index.
 * dispatchTouchEvent stores that index in chosen, tells the listener, updates the dialog and calls
 * invalidate, so onDraw repaints with the chosen letter highlighted. Lifting or cancelling resets
 * chosen to -1, which means no letter is chosen.
 */
package com.renvenia.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical A-Z and # index beside a sorted list. Touching or sliding over it reports the letter
 * under the finger and shows it large in the TextView given to setTextView until the finger
 * lifts.
 */
public class SideBar extends View {

    /**
     * 27 entries; their order sets both the drawing order and which letter a touch index maps to.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private TextView textDialog;
    /**
     * -1 means no letter is highlighted.
     */
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellHeight = (float) getHeight() / LETTERS.length;
        // Text fills 80% of a cell but is capped at 14 dp, e.g. a 540 px view gives 20 px cells
        // and 16 px text, which stays under the 42 px cap at density 3.
        paint.setTextSize(Math.min(cellHeight * 0.8f, 14 * getResources().getDisplayMetrics().density));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.rgb(0x33, 0x99, 0xFF) : Color.rgb(0x66, 0x66, 0x66));
            paint.setFakeBoldText(i == chosen);
            // Baseline 80% of the way down each cell, e.g. i = 2 with 20 px cells draws at y = 56.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cellHeight * i + cellHeight * 0.8f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The Y fraction of the height times 27, e.g. y = 300 in a 540 px view gives 15, which is
        // "P". A finger far enough past either end gives an index outside 0 to 26.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Up or cancel clears the highlight and hides the big letter, wherever the finger is.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (textDialog != null) {
                textDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        // Reports only when the cell changes, so sliding within one cell calls the listener once,
        // and out-of-range indexes are ignored.
        if (index != chosen && index >= 0 && index < LETTERS.length) {
            chosen = index;
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (textDialog != null) {
                textDialog.setText(LETTERS[index]);
                textDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        // super is never called and true is always returned, so this view gets the whole gesture,
        // and onTouchEvent and any OnTouchListener never run.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
