package com.lordetor.rmcontrol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The desk's height scale: a vertical ruler from the highest value at the top padding down to
 * the lowest at the bottom padding, and a line at the current height. While scrollable the user
 * drags the line; values go in steps of 0.1 and stay inside the range.
 */
public class RulerView extends View {
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float topPadding;
    private float bottomPadding;
    private float minNum = 60f;
    private float maxNum = 125f;
    private float positionMm = minNum;
    private boolean scrollable = true;
    private OnScaleValueChangeListener listener;

    public interface OnScaleValueChangeListener {
        /** The line's y in pixels while it moves. */
        void onScaleValueChangePx(float distance);

        /** The value under the line while it moves. */
        void onScaleValueChangeMm(float mm);

        /** The value where the line was let go. */
        void onScaleValueLastChange(float mm);
    }

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scalePaint.setColor(Color.DKGRAY);
        scalePaint.setStrokeWidth(2f);
        scalePaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        linePaint.setColor(0xFFE53935);
        linePaint.setStrokeWidth(6f);
    }

    public void setTopPadding(float topPadding) {
        this.topPadding = topPadding;
        invalidate();
    }

    public void setBottomPadding(float bottomPadding) {
        this.bottomPadding = bottomPadding;
        invalidate();
        reportLine();
    }

    public void setNumRange(float min, float max) {
        minNum = min;
        maxNum = max;
        positionMm = clamp(positionMm);
        invalidate();
    }

    public float getPositionMm() {
        return positionMm;
    }

    public void setLinePosition(float mm) {
        positionMm = clamp(mm);
        invalidate();
        reportLine();
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setOnScaleValueChangeListener(OnScaleValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Tells the listener the line's y, as a drag does, once the view has its size. A value set
     * from code is not reported as let go, so it is not sent back to the desk.
     */
    private void reportLine() {
        if (listener != null && span() > 0) {
            listener.onScaleValueChangePx(yOf(positionMm));
        }
    }

    /** Rounded to 0.1 and kept inside the range. */
    private float clamp(float mm) {
        float value = Math.round(mm * 10) / 10f;
        return Math.max(minNum, Math.min(maxNum, value));
    }

    /** The scale's length in pixels between the paddings; none before the view has its size. */
    private float span() {
        return getHeight() - bottomPadding - topPadding;
    }

    private float yOf(float mm) {
        return topPadding + (maxNum - mm) / (maxNum - minNum) * span();
    }

    private float mmAt(float y) {
        return clamp(maxNum - (y - topPadding) / span() * (maxNum - minNum));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollable || span() <= 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return true;
        }
        positionMm = mmAt(event.getY());
        invalidate();
        if (listener != null) {
            listener.onScaleValueChangePx(yOf(positionMm));
            listener.onScaleValueChangeMm(positionMm);
            if (action == MotionEvent.ACTION_UP) {
                listener.onScaleValueLastChange(positionMm);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        for (int value = (int) Math.ceil(minNum); value <= maxNum; value++) {
            float y = yOf(value);
            boolean major = value % 5 == 0;
            canvas.drawLine(width - (major ? width / 3 : width / 6), y, width, y, scalePaint);
            if (major) {
                canvas.drawText(String.valueOf(value), 0, y + scalePaint.getTextSize() / 3, scalePaint);
            }
        }
        float line = yOf(positionMm);
        canvas.drawLine(0, line, width, line, linePaint);
    }
}
