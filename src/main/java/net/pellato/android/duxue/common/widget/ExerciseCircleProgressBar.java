/*
 * Draws a step-count ring: an orange arc for the share of a 15000-step target reached, a thin
 * track for the rest, the count in the centre, and captions above and below. setNowStep resets the
 * animation and works out its end angle and per-frame step increment. onDraw then advances both a
 * little each frame and calls invalidate, so drawing repeats while the view is shown. onMeasure
 * works out the ring box and text positions from the offered size.
 */
package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renvenia.russula.R;
import com.orhanobut.logger.Logger;

public class ExerciseCircleProgressBar extends View {


    private int viewWidth, viewHeight;
    private Paint progressPaint, trackPaint, stepPaint,
     captionPaint;
    private RectF arcRect;
    /**
     * maxSweep is the arc's end angle in degrees, from 0 to 360, set by setNowStep.
     */
    private int arcLeft, arcRight, maxSweep;
    /**
     * Step count at which the ring is full; above it, maxSweep stays 360.
     */
    private int targetStep = 15000;
    private int nowStep = 0;
    private int displayedStep = 0;
    private float fontHeight;
    private double daKaValue = 0;
    /**
     * Steps added to the shown count each frame, sized so the number finishes about when the arc
     * does.
     */
    private int stepIncrement;
    /**
     * Canvas angles run clockwise from three o'clock, so 90 starts the arc at the bottom.
     */
    private int startAngle = 90;
    private int sweepAngle = 0;
    private int animationSpeed = 5;
    private float stepCenterY, fontCenterY;


    public ExerciseCircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public ExerciseCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ExerciseCircleProgressBar(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {

        progressPaint = new Paint();
        progressPaint.setColor(getResources().getColor(R.color.dark_orange));
        progressPaint.setStrokeWidth(6);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        //用于绘制剩余步数的画笔
        trackPaint = new Paint();
        trackPaint.setColor(getResources().getColor(R.color.line));
        trackPaint.setStrokeWidth(2);
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        //用于绘制已走的步数的画笔
        stepPaint = new Paint();
        stepPaint.setColor(getResources().getColor(R.color.dark_orange));
        stepPaint.setTextSize(88);

        stepPaint.setTextAlign(Paint.Align.CENTER);
        //用于绘制“centerTextView”的描述性文字，比如今日用行多少步
        captionPaint = new Paint();
        captionPaint.setColor(getResources().getColor(R.color.light_gray_1));
        captionPaint.setTextSize(28);
        captionPaint.setTextAlign(Paint.Align.CENTER);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewHeight = viewHeight - 10;

        // A 600 by 410 spec gives a viewHeight of 400 and an arc box from x 100 to 500 and y 5 to
        // 400, centred horizontally.
        arcLeft = (viewWidth - viewHeight) / 2;
        arcRight = arcLeft + viewHeight;

        Logger.d("left:" + arcLeft + ",right:" + arcRight + ",width:" +
                viewWidth + ",height:" + viewHeight);

        arcRect = new RectF(arcLeft, 5, arcRight, viewHeight);
        Paint.FontMetrics fontMetrics = stepPaint.getFontMetrics();
        fontHeight = fontMetrics.bottom - fontMetrics.top;

        // Baseline that centres the step font's full box within viewHeight: the box top is at
        // (viewHeight - fontHeight) / 2, and the baseline sits fontMetrics.bottom above the box's
        // lower edge.
        stepCenterY = viewHeight - (viewHeight - fontHeight) / 2 - fontMetrics.bottom;
        fontCenterY = (viewHeight - fontHeight) / 2;
        Logger.d("stepFontHeight:" + fontHeight + ",fontCenterY:" + fontCenterY + "stepCenterY:" +
                stepCenterY + "stepPaint.getFontMetrics().top:" +
                stepPaint.getFontMetrics().top);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }

    @Override
    protected void onDraw(Canvas canvas) {

        //画已走步数百分比
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, progressPaint);
        //画剩余百分比
        canvas.drawArc(arcRect, startAngle + sweepAngle, 360 - sweepAngle, false, trackPaint);


        canvas.drawText(String.valueOf(displayedStep), viewWidth / 2, stepCenterY, stepPaint);

        // The captions sit 40 px plus half the step font height above and below the centre line.
        canvas.drawText(getResources().getString(R.string.today_step), viewWidth / 2, viewHeight / 2 - 40 - fontHeight / 2, captionPaint);
        // daKaValue is a double, so a whole value prints with a trailing .0.
        canvas.drawText(getResources().getString(R.string.use) + daKaValue + getResources().getString(R.string.da_ka), viewWidth / 2, viewHeight / 2 + (captionPaint.getFontMetrics().bottom - captionPaint.getFontMetrics().top) + 40 + fontHeight / 2, captionPaint);


        if (sweepAngle < maxSweep) {
            // Rises in steps of 5 and can pass maxSweep by up to 4: a target of 72 stops at 75.
            sweepAngle = sweepAngle + animationSpeed;
        }
        if ( displayedStep < nowStep) {
            displayedStep = Math.min(displayedStep + stepIncrement, nowStep);
        }else{
            displayedStep=nowStep;
        }

        // Always requests another frame, even after both values have reached their ends.
        invalidate();
        super.onDraw(canvas);
    }

    public void setDaKa(double daKaSum) {
        this.daKaValue = daKaSum;
    }

    public void setNowStep(int stepNow) {
        this.nowStep = stepNow;
        sweepAngle=0;
        displayedStep=0;
        invalidate();

        Logger.d("nowStep" + stepNow);
        //圆形进度条最大为360，获得当前度数用于绘制圆弧
        if (stepNow > targetStep) {
            maxSweep = 360;
        } else {
            maxSweep = 360 * stepNow / targetStep;
        }
        if (stepNow == 0) {
            stepIncrement = 0;
        }
        // 当前角度除以0，会得到无穷大
        else if (maxSweep == 0) {
            // Below 42 steps maxSweep is 0, so the whole count appears in a single frame.
            stepIncrement = (int) (stepNow);
        } else {
            // Integer division: 3000 steps give a maxSweep of 72, 3000 / 72 = 41, and 41 * 5 = 205
            // per frame, so the arc and the number both finish on frame 15.
            stepIncrement = (int) (stepNow / maxSweep) * animationSpeed;
        }

    }


}
