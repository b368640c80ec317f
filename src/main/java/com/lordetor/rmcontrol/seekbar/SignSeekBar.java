/*
 * Keeps a float progress clamped to min..max and maps it linearly to x between the padded track
 * ends, which are inset by the thumb radius. A drag sets progress from the touch x and reports it
 * at once. On release it reports the raw value, snaps to a section mark when enabled, then reports
 * again. Listeners therefore see onProgressChanged during the drag, then getProgressOnActionUp,
 * then getProgressOnFinally. ConfigBuilder copies the current settings and build writes them back
 * together, then relayouts and redraws.
 */
package com.lordetor.rmcontrol.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar from min to max split into sections. With autoAdjustSectionMark the thumb
 * snaps to the nearest section mark when let go; the integer progress is the rounded value, so
 * 0..5 in three sections gives 0, 2, 3 and 5. Configured through getConfigBuilder()...build().
 */
public class SignSeekBar extends View {
    /** sectionTextPosition that labels every section mark below the bar. */
    public static final int TEXT_BELOW_SECTION_MARK = 2;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Also insets both track ends, so the thumb stays inside the view at min and at max.
     */
    private final float thumbRadius;
    private float min = 0;
    private float max = 100;
    private float progress;
    /**
     * The builder keeps this at 1 or more, so sectionValue never divides by zero.
     */
    private int sectionCount = 10;
    private boolean autoAdjustSectionMark;
    private int sectionTextPosition;
    private OnProgressChangedListener listener;

    public interface OnProgressChangedListener {
        void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    public SignSeekBar(Context context) {
        this(context, null);
    }

    public SignSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = dp(10);
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(dp(4));
        progressPaint.setColor(0xFF1E88E5);
        progressPaint.setStrokeWidth(dp(4));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(sp(12));
    }

    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder(this);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        // Rounded, so a float of 2.5 reports as 3 while the float itself stays 2.5.
        return Math.round(progress);
    }

    private float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    private float sectionValue(int index) {
        // Evenly spaced marks: with min 0, max 5 and 3 sections they fall at 0, 1.67, 3.33 and 5.
        return min + (max - min) * index / sectionCount;
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(float value) {
        // Expects max to differ from min, since the range is the divisor.
        return left() + (value - min) / (max - min) * (right() - left());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height fits the thumb plus two text sizes for the labels below it, plus padding; the
        // width takes what the parent offers.
        int height = (int) (thumbRadius * 2 + textPaint.getTextSize() * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the view is too narrow to hold a track, touches are not handled, which also keeps
        // the division below away from a zero width.
        if (!isEnabled() || right() <= left()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // With left 20 px, right 220 px and range 0..100, a touch at x 120 gives 50;
                // touches past either end clamp to min or max.
                progress = clamp(min + (event.getX() - left()) / (right() - left()) * (max - min));
                invalidate();
                if (listener != null) {
                    listener.onProgressChanged(this, getProgress(), progress, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    // Reports the unsnapped value before any snapping.
                    listener.getProgressOnActionUp(this, getProgress(), progress);
                }
                if (autoAdjustSectionMark) {
                    // Rounds to the nearest mark index: on 0..5 with 3 sections, progress 2.6
                    // gives round(1.56) = 2, so progress becomes 3.33 and getProgress reports 3.
                    progress = sectionValue(Math.round((progress - min) / (max - min) * sectionCount));
                }
                invalidate();
                if (listener != null) {
                    listener.getProgressOnFinally(this, getProgress(), progress, true);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + thumbRadius;
        canvas.drawLine(left(), cy, right(), cy, trackPaint);
        canvas.drawLine(left(), cy, xOf(progress), cy, progressPaint);
        for (int i = 0; i <= sectionCount; i++) {
            float value = sectionValue(i);
            float x = xOf(value);
            // Marks at or below the thumb take the progress colour.
            canvas.drawCircle(x, cy, thumbRadius / 3, value <= progress ? progressPaint : trackPaint);
            // In TEXT_BELOW_SECTION_MARK mode every mark is labelled; otherwise only the two ends
            // are.
            if (sectionTextPosition == TEXT_BELOW_SECTION_MARK || i == 0 || i == sectionCount) {
                canvas.drawText(String.valueOf(Math.round(value)), x, cy + thumbRadius + textPaint.getTextSize(), textPaint);
            }
        }
        // Drawn last so the thumb covers the track and the mark under it.
        canvas.drawCircle(xOf(progress), cy, thumbRadius, progressPaint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /** Collects the settings and applies them together in build(). */
    public static class ConfigBuilder {
        private final SignSeekBar bar;
        private float min;
        private float max;
        private float progress;
        private int sectionCount;
        private float sectionTextSize;
        private boolean autoAdjustSectionMark;
        private int sectionTextPosition;

        ConfigBuilder(SignSeekBar bar) {
            this.bar = bar;
            // Starts from the bar's current values, so options that are not set keep them.
            min = bar.min;
            max = bar.max;
            progress = bar.progress;
            sectionCount = bar.sectionCount;
            sectionTextSize = bar.textPaint.getTextSize();
            autoAdjustSectionMark = bar.autoAdjustSectionMark;
            sectionTextPosition = bar.sectionTextPosition;
        }

        public ConfigBuilder min(float min) {
            this.min = min;
            return this;
        }

        public ConfigBuilder max(float max) {
            this.max = max;
            return this;
        }

        public ConfigBuilder progress(float progress) {
            this.progress = progress;
            return this;
        }

        public ConfigBuilder sectionCount(int sectionCount) {
            // Zero or a negative count becomes one section.
            this.sectionCount = Math.max(1, sectionCount);
            return this;
        }

        /** In sp. */
        public ConfigBuilder sectionTextSize(int sp) {
            sectionTextSize = bar.sp(sp);
            return this;
        }

        public ConfigBuilder autoAdjustSectionMark() {
            autoAdjustSectionMark = true;
            return this;
        }

        public ConfigBuilder sectionTextPosition(int position) {
            sectionTextPosition = position;
            return this;
        }

        public void build() {
            bar.min = min;
            bar.max = max;
            bar.sectionCount = sectionCount;
            // Clamped after the new min and max are in place, so the range used is the new one.
            bar.progress = bar.clamp(progress);
            bar.textPaint.setTextSize(sectionTextSize);
            bar.autoAdjustSectionMark = autoAdjustSectionMark;
            bar.sectionTextPosition = sectionTextPosition;
            // The text size feeds the measured height, so a new layout pass is needed as well as a
            // redraw.
            bar.requestLayout();
            bar.invalidate();
        }
    }
}
