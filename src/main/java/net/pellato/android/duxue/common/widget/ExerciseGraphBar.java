/*
 * Draws a bar chart from a list of step summaries, with one equal-width slot per entry in list
 * order. setData replaces the list and invalidates the view. onDraw then draws the baseline, finds
 * the largest step count and scales each bar against it. Bar heights run between the baseline and
 * a top margin that leaves room for the labels.
 */
package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.renvenia.russula.R;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.entity.response.YunduoShowStudentSummaryResponse.StudentYunduoSummary;

/**
 * Bar chart of a student's daily steps, oldest day on the left; each bar is scaled to the
 * largest day and carries its step count on top.
 */
public class ExerciseGraphBar extends View {

    private List<StudentYunduoSummary> summaries = new ArrayList<StudentYunduoSummary>();
    private Paint barPaint, textPaint, axisPaint;

    public ExerciseGraphBar(Context context) {
        super(context);
        initPaints();
    }

    public ExerciseGraphBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ExerciseGraphBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Sizes are multiplied by the screen density, so the axis stroke is 1dp and the label text is
     * 10dp.
     */
    private void initPaints() {
        float density = getResources().getDisplayMetrics().density;
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(getResources().getColor(R.color.dark_orange));
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(getResources().getColor(R.color.line));
        axisPaint.setStrokeWidth(density);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.light_gray_1));
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<StudentYunduoSummary> summaries) {
        // Null becomes an empty list, so onDraw can call isEmpty and size without a null check.
        this.summaries = summaries == null ? new ArrayList<StudentYunduoSummary>() : summaries;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // The plotting area starts 1.5 text heights below the padding. The tallest bar's label is
        // drawn half a text height above the bar, so it stays inside the view.
        float top = getPaddingTop() + textPaint.getTextSize() * 1.5f;
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        if (summaries.isEmpty()) {
            return;
        }
        // Starting at 1 avoids dividing by zero when every entry has 0 steps; those bars are then
        // flat at the baseline.
        int max = 1;
        for (StudentYunduoSummary summary : summaries) {
            max = Math.max(max, summary.getSteps());
        }
        float slot = (right - left) / summaries.size();
        for (int i = 0; i < summaries.size(); i++) {
            int steps = summaries.get(i).getSteps();
            // Example: bottom 200, top 50, max 1000 and steps 400 give 200 - 150 * 400 / 1000 =
            // 140.
            float barTop = bottom - (bottom - top) * steps / max;
            float centre = left + slot * i + slot / 2;
            // Each bar is half a slot wide and centred in its slot, from centre - slot/4 to centre
            // + slot/4.
            canvas.drawRect(centre - slot / 4, barTop, centre + slot / 4, bottom, barPaint);
            canvas.drawText(String.valueOf(steps), centre, barTop - textPaint.getTextSize() / 2, textPaint);
        }
    }
}
