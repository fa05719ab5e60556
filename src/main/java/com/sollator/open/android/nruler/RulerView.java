/*
 * The project's horizontal ruler picker, written from its callers. The user drags or flings the
 * scale under a fixed centre line; the value snaps to the step given by digits and stays within
 * minValue..maxValue.
 */
package com.sollator.open.android.nruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.Locale;

public class RulerView extends View {

    /** Called with the new value each time the user moves the ruler to another step. */
    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

    /**
     * The range is given in whole numbers and the step by a count of digits; digits 1 means steps
     * of 0.1.
     */
    private int minValue = 0;
    private int maxValue = 100;
    private int digits = 1;
    /**
     * Assigned only through snap, so it is always on the step grid and inside the range; the
     * listener and getValue see only this value.
     */
    private float value = 0f;
    private String unitStr = "";
    private OnValueChangeListener valueListener;

    /** Unsnapped position in value units while dragging or flinging. */
    private float position = 0f;
    /**
     * The last touch x, so each move event applies only the change since the previous one.
     */
    private float lastX;

    /**
     * Every step takes 8 dp on screen, whatever its size in value units.
     */
    private final float stepWidth;
    private final float density;
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        stepWidth = 8 * density;
        tickPaint.setColor(0xFF9E9E9E);
        tickPaint.setStrokeWidth(1 * density);
        labelPaint.setColor(0xFF616161);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(sp(12));
        valuePaint.setColor(0xFF212121);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(sp(20));
        valuePaint.setFakeBoldText(true);
        indicatorPaint.setColor(0xFF4CAF50);
        indicatorPaint.setStrokeWidth(3 * density);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
        scroller = new OverScroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
    }

    private float sp(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    public float getValue() {
        return value;
    }

    /** Moves the ruler to the value (snapped and clamped). Does not call the listener. */
    public void setValue(float value) {
        // Stops a running fling, which would otherwise pull the ruler off the new value in
        // computeScroll.
        scroller.forceFinished(true);
        this.value = snap(value);
        position = this.value;
        invalidate();
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // Re-snaps the current value into the new range without calling the listener; setMaxValue
        // and setDigits do the same.
        setValue(value);
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        setValue(value);
    }

    public int getDigits() {
        return digits;
    }

    public void setDigits(int digits) {
        // Negative digit counts are raised to 0, so step() is never above 1.
        this.digits = Math.max(0, digits);
        setValue(value);
    }

    public String getUnitStr() {
        return unitStr;
    }

    public void setUnitStr(String unitStr) {
        this.unitStr = unitStr == null ? "" : unitStr;
        invalidate();
    }

    public void setValueListener(OnValueChangeListener listener) {
        this.valueListener = listener;
    }

    private float step() {
        // For example, digits 0 gives 1 and digits 2 gives 0.01.
        return (float) Math.pow(10, -digits);
    }

    private float clamp(float v) {
        // The upper bound is max(minValue, maxValue), so a range whose maxValue is below minValue
        // collapses to minValue; for example, 50..40 always gives 50.
        return Math.max(minValue, Math.min(Math.max(minValue, maxValue), v));
    }

    private float snap(float v) {
        // Rounds onto the step grid; for example, with digits 1, 72.46 becomes 724.6, rounds to
        // 725 and returns 72.5.
        float scale = (float) Math.pow(10, digits);
        return clamp(Math.round(clamp(v) * scale) / scale);
    }

    /** Sets the unsnapped position and notifies the listener when the snapped value changes. */
    private void moveTo(float newPosition) {
        position = clamp(newPosition);
        float snapped = snap(position);
        // Movement within a step does not notify: dragging from 72.50 to 72.53 still snaps to
        // 72.5.
        if (snapped != value) {
            value = snapped;
            if (valueListener != null) valueListener.onValueChange(value);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 240 dp by 84 dp plus vertical padding, within what the parent allows.
        int width = resolveSize((int) (240 * density), widthMeasureSpec);
        int height = resolveSize((int) (84 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float top = getPaddingTop();
        float rulerTop = top + 34 * density;
        float step = step();

        String text = String.format(Locale.getDefault(), "%." + digits + "f", value) + unitStr;
        canvas.drawText(text, centerX, top + 24 * density, valuePaint);
        canvas.drawLine(0, rulerTop, getWidth(), rulerTop, tickPaint);

        // Only the steps that fit on screen are drawn, counted from minValue.
        int visibleSteps = (int) (centerX / stepWidth) + 2;
        // The index of the step under the centre line, counted from minValue.
        long centerIndex = Math.round((position - minValue) / step);
        long lastIndex = Math.round((Math.max(minValue, maxValue) - minValue) / step);
        // Covers visibleSteps on each side of the centre, limited to 0..lastIndex so nothing is
        // drawn outside the range.
        for (long i = Math.max(0, centerIndex - visibleSteps); i <= Math.min(lastIndex, centerIndex + visibleSteps); i++) {
            // The distance from the centre in steps, times stepWidth; for example, with step 0.1
            // and position 72.5, the tick for 72.7 lies two steps, 16 dp, right of centre.
            float x = centerX + ((minValue + i * step) - position) / step * stepWidth;
            // Counts whole steps from zero rather than from minValue, so long ticks fall on round
            // values; with digits 0 and minValue 35, 35 gets a medium tick and 40 a label.
            long stepValue = Math.round((minValue + i * step) / step);
            float length;
            if (stepValue % 10 == 0) {
                length = 24 * density;
                // With digits 1, stepValue 730 gives the label 73.
                String label = String.valueOf(Math.round(stepValue * step));
                canvas.drawText(label, x, rulerTop + length + 16 * density, labelPaint);
            } else if (stepValue % 5 == 0) {
                length = 16 * density;
            } else {
                length = 10 * density;
            }
            canvas.drawLine(x, rulerTop, x, rulerTop + length, tickPaint);
        }
        canvas.drawLine(centerX, rulerTop - 2 * density, centerX, rulerTop + 30 * density, indicatorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled ruler returns false, so the touch is not consumed.
        if (!isEnabled()) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastX = event.getX();
                // Keeps a scrolling parent from taking over the horizontal drag until up or cancel
                // releases it.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                lastX = event.getX();
                // Moving the finger right lowers the value as the scale follows the finger; 8 dp
                // of movement is one step.
                moveTo(position - dx / stepWidth * step());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second, capped at the system's maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                // Only a lifted finger moving faster than the system minimum starts a fling; a
                // cancel or a slow release puts position back on value.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
                    int startX = (int) toPixels(position);
                    // The fling runs in pixels from 0, which is minValue, to the offset of the
                    // upper bound; the velocity is negated to match the drag direction.
                    scroller.fling(startX, 0, -velocity, 0, 0, (int) toPixels(Math.max(minValue, maxValue)), 0, 0);
                } else {
                    position = value;
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private float toPixels(float v) {
        // The pixel offset of v from minValue; for example, minValue 30, step 0.1 and v 72.5 give
        // 425 steps times stepWidth.
        return (v - minValue) / step() * stepWidth;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Turns the scroller's pixel x back into a value, so moveTo calls the listener as the
            // fling passes each step.
            moveTo(minValue + scroller.getCurrX() / stepWidth * step());
            // When the fling ends, position settles on the value it landed on.
            if (scroller.isFinished()) position = value;
            postInvalidateOnAnimation();
        } else if (position != value && (velocityTracker == null)) {
            position = value;
            invalidate();
        }
    }
}
