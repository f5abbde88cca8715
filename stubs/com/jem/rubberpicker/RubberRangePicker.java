package com.jem.rubberpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for RubberPicker's RubberRangePicker (served only by JitPack, not here): a track with
 * two thumbs that pick a range of whole values between 0 and max (100 unless set). A touch takes
 * the nearer thumb; the start thumb never passes the end thumb.
 */
public class RubberRangePicker extends View {
    public interface OnRubberRangePickerChangeListener {
        void onProgressChanged(RubberRangePicker rangePicker, int startValue, int endValue, boolean fromUser);

        void onStartTrackingTouch(RubberRangePicker rangePicker, boolean isStartThumb);

        void onStopTrackingTouch(RubberRangePicker rangePicker, boolean isStartThumb);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private int max = 100;
    private int startValue = 0;
    private int endValue = 100;
    private OnRubberRangePickerChangeListener listener;
    private boolean draggingStartThumb;

    public RubberRangePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(4 * density);
        rangePaint.setColor(0xff4caf50);
        rangePaint.setStrokeWidth(4 * density);
        thumbPaint.setColor(0xff4caf50);
    }

    public void setMax(int max) {
        this.max = max;
        endValue = Math.min(endValue, max);
        startValue = Math.min(startValue, endValue);
        invalidate();
    }

    public void setCurrentStartValue(int value) {
        startValue = Math.max(0, Math.min(value, endValue));
        changed(false);
    }

    public void setCurrentEndValue(int value) {
        endValue = Math.max(startValue, Math.min(value, max));
        changed(false);
    }

    public int getCurrentStartValue() {
        return startValue;
    }

    public int getCurrentEndValue() {
        return endValue;
    }

    /** The stand-in's track is always rigid (see {@link ElasticBehavior}). */
    public void setElasticBehavior(ElasticBehavior elasticBehavior) {
    }

    public void setOnRubberRangePickerChangeListener(OnRubberRangePickerChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(thumbRadius * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, trackPaint);
        canvas.drawLine(xOf(startValue), y, xOf(endValue), y, rangePaint);
        canvas.drawCircle(xOf(startValue), y, thumbRadius, thumbPaint);
        canvas.drawCircle(xOf(endValue), y, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingStartThumb = Math.abs(event.getX() - xOf(startValue)) < Math.abs(event.getX() - xOf(endValue))
                        || (startValue == endValue && event.getX() < xOf(startValue));
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, draggingStartThumb);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                int value = valueOf(event.getX());
                if (draggingStartThumb) {
                    startValue = Math.min(value, endValue);
                } else {
                    endValue = Math.max(value, startValue);
                }
                changed(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this, draggingStartThumb);
                }
                return true;
            default:
                return false;
        }
    }

    private void changed(boolean fromUser) {
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, startValue, endValue, fromUser);
        }
    }

    private float xOf(int value) {
        return thumbRadius + (getWidth() - 2 * thumbRadius) * (max > 0 ? (float) value / max : 0);
    }

    private int valueOf(float x) {
        float fraction = (x - thumbRadius) / Math.max(1, getWidth() - 2 * thumbRadius);
        return Math.round(Math.max(0, Math.min(1, fraction)) * max);
    }
}
