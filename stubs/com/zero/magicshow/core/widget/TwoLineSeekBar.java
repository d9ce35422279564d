// Stand-in for the magicshow library's TwoLineSeekBar: not served here. A seek bar over a range with a
// step and a marked default ("circle") value; the line from the default to the thumb is highlighted.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TwoLineSeekBar extends View {

    /** Seek listener: onSeekChanged while the value changes by touch, onSeekStopped when the touch ends. */
    public interface OnSeekChangeListener {
        void onSeekChanged(float value, float step);

        void onSeekStopped(float value, float step);
    }

    private static final int TRACK_COLOR = 0xFFCCCCCC;
    private static final int ACTIVE_COLOR = 0xFF3F8CFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private OnSeekChangeListener listener;
    private int start;
    private int end = 100;
    private int circleValue;
    private float step = 1f;
    private float value;

    public TwoLineSeekBar(Context context) {
        this(context, null);
    }

    public TwoLineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /** Resets range, default, step and value to 0..100, 0, 1 and 0. */
    public void reset() {
        setSeekLength(0, 100, 0, 1f);
    }

    /** Sets the range start..end, the default value (marked, and the new value) and the step. */
    public void setSeekLength(int start, int end, int circleValue, float step) {
        this.start = start;
        this.end = end;
        this.circleValue = circleValue;
        this.step = step;
        this.value = circleValue;
        invalidate();
    }

    /** Moves the thumb to {@code value} without calling the listener. */
    public void setValue(float value) {
        this.value = Math.max(start, Math.min(end, value));
        invalidate();
    }

    private float thumbRadius() {
        return 8 * density;
    }

    private float left() {
        return getPaddingLeft() + thumbRadius();
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    private float xOf(float v) {
        return end == start ? left() : left() + (right() - left()) * (v - start) / (end - start);
    }

    private float valueAt(float x) {
        float span = right() - left();
        float fraction = span <= 0 ? 0f : Math.max(0f, Math.min(1f, (x - left()) / span));
        float raw = start + fraction * (end - start);
        float snapped = step > 0 ? start + Math.round((raw - start) / step) * step : raw;
        return Math.max(start, Math.min(end, snapped));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (32 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float nailX = xOf(circleValue);
        float thumbX = xOf(value);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(TRACK_COLOR);
        canvas.drawLine(left(), cy, right(), cy, paint);
        paint.setStrokeWidth(3 * density);
        paint.setColor(ACTIVE_COLOR);
        canvas.drawLine(nailX, cy, thumbX, cy, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(TRACK_COLOR);
        canvas.drawCircle(nailX, cy, 3 * density, paint);
        paint.setColor(ACTIVE_COLOR);
        canvas.drawCircle(thumbX, cy, thumbRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: the thumb jumps to the touch point
            case MotionEvent.ACTION_MOVE:
                value = valueAt(event.getX());
                invalidate();
                if (listener != null) {
                    listener.onSeekChanged(value, step);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onSeekStopped(value, step);
                }
                return true;
            default:
                return true;
        }
    }
}
