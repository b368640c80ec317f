/*
 * Draws a hue ring picker: a sweep-gradient ring, a white center disc and a white dot marking the
 * chosen angle, and turns drags on that dot into colors reported to a listener. onMeasure fixes
 * the center, radii and gradient, which onDraw and the touch code then read. onDraw places the dot
 * from the stored angle on every pass. Touches go through onTouchEvent to moved, which maps the
 * touch angle to a color with interpCircleColor and stores both color and angle. The setters run
 * the reverse path, turning a color into an angle with fromColor2Degree, and isGizwitLight shifts
 * full channels between 0xFF and 0xFE on the way out and back in.
 */
package com.lordetor.rmcontrol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class SeekBarColorPicker extends View {

    /**
     * SweepGradient spreads these stops evenly, so each of the six gaps covers 60 degrees
     * clockwise from 3 o'clock. Red opens and closes the list so the ring has no seam, and
     * fromColor2Degree and interpCircleColor both rely on this order and spacing.
     */
    private final int[] mCircleColors = new int[]{
            0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
    };

    /**
     * Ring stroke, which gets the gradient shader in onMeasure, plus center disc and selector dot.
     * The last two keep Paint's default fill style, so they draw solid discs.
     */
    private Paint paintCircleRing, paintInnerColor, paintSelector;

    /**
     * The 50 px ring stroke is centered on this radius, spreading 25 px to each side, and the
     * selector travels along it.
     */
    private float outerRadius; //外环半径
    /**
     * Sits barWidth inside outerRadius. It only sizes the selector dot and bounds the touch band
     * in moved.
     */
    private float innerRadius; //内环半径

    private float circleX; //圆环中心点位置
    private float circleY;

    /**
     * A third of innerRadius; touches inside it count as a white tap.
     */
    private float smallRadius;

    /**
     * Written from angle on every draw and from the raw touch in moved; the 60 dp drag square in
     * isMarkPointRange is centered here.
     */
    private float markPointX; //mark center
    private float markPointY;

    /**
     * Measured size in px; the width alone picks the margin and selector-size branches.
     */
    private int width;
    private int height;

    /**
     * the circle ring color
     */
    private int mCircleColor;
    /**
     * the bar width, set to 4dip on measure
     */
    private int barWidth = 8;
    /**
     * the select angle, from 0 to 360
     */
    private int angle = 0;
    /**
     * Optional: every callback checks it for null, so with no listener set, touches still move the
     * mark.
     */
    private SeekBarColorPickerChangeListener mSeekBarColorPickerChangeListener;
    /**
     * When true, any channel at exactly 0xFF is sent out as 0xFE, and the setters turn exactly
     * 0xFE back into 0xFF before looking up an angle.
     */
    private boolean isGizwitLight = false;

    public SeekBarColorPicker(Context context) {
        this(context, null);
    }

    public SeekBarColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SeekBarColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only configures paints; sizes and the ring shader wait for onMeasure, and the 30 px stroke
     * set here is replaced there by 50 px.
     */
    private void init() {
        paintCircleRing = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCircleRing.setAntiAlias(true);
        paintCircleRing.setStyle(Paint.Style.STROKE);
        paintCircleRing.setStrokeWidth(30);

        paintInnerColor = new Paint();
        paintInnerColor.setColor(Color.WHITE);
        paintInnerColor.setAntiAlias(true);
        paintInnerColor.setStrokeWidth(5);

        paintSelector = new Paint();
        paintSelector.setColor(Color.WHITE);
        paintSelector.setAntiAlias(true);
        paintSelector.setStrokeWidth(10);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example at density 3 on a 1080 x 1080 view: barWidth is 12, the third branch subtracts
        // 180 from 540 for outerRadius 360, innerRadius becomes 348 and smallRadius 116.
        barWidth = dp2px(getContext(), 4f);
        width = getMeasuredWidth();
        height = getMeasuredHeight();

        // min / 2 and width / 2 are integer divisions, so the center and radii start from whole
        // pixels.
        int min = width > height ? height : width;
        circleX = width / 2;
        circleY = height / 2;
        if (width <= 480) {
            paintCircleRing.setStrokeWidth(50);
            outerRadius = min / 2 - dp2px(getContext(), 40f);
            innerRadius = outerRadius - barWidth;
        } else if (width > 480 && width <= 720) {
            paintCircleRing.setStrokeWidth(50);
            outerRadius = min / 2 - dp2px(getContext(), 60f);
            innerRadius = outerRadius - barWidth;
        } else if (width > 720 && width <= 1080) {
            paintCircleRing.setStrokeWidth(50);
            outerRadius = min / 2 - dp2px(getContext(), 60f);
            innerRadius = outerRadius - barWidth;
        } else {
            paintCircleRing.setStrokeWidth(50);
            outerRadius = min / 2 - dp2px(getContext(), 70f);
            innerRadius = outerRadius - barWidth;
        }
        smallRadius = innerRadius / 3;
        // Built only after circleX and circleY are set, because the gradient is anchored at the
        // center.
        SweepGradient sweepGradient = new SweepGradient(circleX, circleY, mCircleColors, null);
        paintCircleRing.setShader(sweepGradient);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(circleX, circleY, outerRadius, paintCircleRing);    //绘制圆圈，圆心是 (circleX, circleY)
        canvas.drawCircle(circleX, circleY, smallRadius, paintInnerColor);

        // The dot is placed from the stored whole-degree angle, not from the last touch, so it
        // snaps to whole degrees and follows any angle set by the setters.
        setInitMarkToXY(getAngle());
        float selectorRadius;
        // outerRadius - innerRadius is barWidth, and dp2px(...) / 2 is an integer division; at
        // density 3 the last branch gives 12 + 24 / 2 = 24 px.
        if (width  <= 480) {
            selectorRadius = outerRadius - innerRadius + dp2px(getContext(), 7f) / 2;
        } else if (width > 480 && width <= 720) {
            selectorRadius = outerRadius - innerRadius + dp2px(getContext(), 10f) / 2;
        } else if (width > 720 && width <= 1080) {
            selectorRadius = outerRadius - innerRadius + dp2px(getContext(), 7f) / 2;
        } else {
            selectorRadius = outerRadius - innerRadius + dp2px(getContext(), 8f) / 2;
        }
        canvas.drawCircle(markPointX, markPointY, selectorRadius, paintSelector);

        super.onDraw(canvas);
    }

    /**
     * set mark(hover img) on init
     *
     * @param angle init mark position angle
     */
    private void setInitMarkToXY(int angle) {
        // Angle 0 is straight up and grows clockwise on screen: 90 gives (circleX + outerRadius,
        // circleY), and 180 gives the bottom of the ring.
        markPointX = (float) (circleX + (outerRadius * Math.sin(angle * Math.PI / 180)));
        markPointY = (float) (circleY - (outerRadius * Math.cos(angle * Math.PI / 180)));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int mark_touch = dp2px(getContext(), 60);
        float touchX = event.getX();
        float touchY = event.getY();
        double distanceSquared = (Math.pow((touchX - circleX), 2)) + Math.pow((touchY - circleY), 2);
        // This check runs before the action switch, so every event landing in the disc (down, move
        // and up alike) reports white, and none of them moves the mark.
        if (distanceSquared <= Math.pow(smallRadius,2)) {
           if (mSeekBarColorPickerChangeListener != null) {
               mSeekBarColorPickerChangeListener.onSmallCircleClick("ffffff");
           }
           return true;
        }
        int actionMasked = event.getAction();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                // Only a press on the dot stops the parent from intercepting, so a scrolling
                // parent still gets drags that start elsewhere.
                if (touchX < markPointX + mark_touch && touchX > markPointX - mark_touch && touchY > markPointY - mark_touch && touchY < markPointY + mark_touch) {
                    getParent().requestDisallowInterceptTouchEvent(true);  //不允许滑动冲突
                }
                moved(touchX, touchY, false);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                getParent().requestDisallowInterceptTouchEvent(false);
                // Passing released makes moved report the last color without moving the mark, as
                // ACTION_UP does.
                moved(touchX, touchY, true);
                break;
            }
            case MotionEvent.ACTION_UP: {
                moved(touchX, touchY, true);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                moved(touchX, touchY, false);
                break;
            }
            default:
                break;
        }
        // Returning true for every action keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * A square, not a circle, with strict bounds. Because the mark follows the finger, a drag
     * keeps working only while the finger stays within 60 dp of it.
     */
    private boolean isMarkPointRange(float x, float y) {
        int mark_touch = dp2px(getContext(), 60);
        if (x > markPointX - mark_touch && x < markPointX + mark_touch && y > markPointY - mark_touch && y < markPointY + mark_touch) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Touches away from the mark are dropped, so tapping elsewhere on the ring never jumps the
     * mark; it has to be dragged there.
     */
    private void moved(float x, float y, boolean released) {
        if (!isMarkPointRange(x, y)) {
            return;
        }
        float distance = (float) Math.sqrt(Math.pow(x - circleX, 2) + Math.pow(y - circleY, 2));
        // The band is widened by 100 raw pixels, not dp, on each side of the ring.
        if (distance < outerRadius + 100 && distance > innerRadius - 100 && !released) {
            // atan2(x - circleX, circleY - y) measures clockwise from straight up; subtracting 90
            // degrees moves it into the usual cos/sin frame, so these lines match the sin/cos form
            // in setInitMarkToXY.
            markPointX = (float) (circleX + (outerRadius * Math.cos(((Math.atan2((x - circleX), (circleY - y)) - (Math.PI / 2))))));
            markPointY = (float) (circleY + (outerRadius * Math.sin(((Math.atan2((x - circleX), (circleY - y)) - (Math.PI / 2))))));
            // Adding 360 before the remainder maps atan2's (-180, 180] into [0, 360): a touch
            // straight left gives -90, then 270.
            float degrees = (float) ((float) (Math.toDegrees((Math.atan2((x - circleX), (circleY - y)))) + 360.0) % 360.0);
            if (degrees < 0) {
                degrees += 2 * Math.PI;
            }
            int circleColor = interpCircleColor(mCircleColors, degrees);
            if (isGizwitLight) {
                int r = Color.red(circleColor);
                int g = Color.green(circleColor);
                int b = Color.blue(circleColor);
                // With the flag set, pure red 0xFFFF0000 becomes 0xFFFE0000 and is reported as
                // "fe0000".
                mCircleColor = Color.argb(255, r == 0xFF ? 0xFE : r, g == 0xFF ? 0xFE : g, b == 0xFF ? 0xFE : b);
            } else {
                mCircleColor = circleColor;
            }
            // Only the rounded angle persists; the next draw puts the mark back on this whole
            // degree.
            angle = Math.round(degrees);
            if(mSeekBarColorPickerChangeListener != null) {
                // Alpha is always 0xFF here, so toHexString yields eight digits, and dropping the
                // first two leaves lowercase rrggbb.
                String selectedHexColor = Integer.toHexString(mCircleColor);
                mSeekBarColorPickerChangeListener.onProgressChange(this, mCircleColor, selectedHexColor.substring(2, selectedHexColor.length()));
            }
            invalidate();
        } else {
            // A touch outside the ring band, and every UP or CANCEL, still reports the last chosen
            // color without moving the mark; before any color is chosen there is nothing to report.
            if(mSeekBarColorPickerChangeListener != null && mCircleColor != 0) {
                String selectedHexColor = Integer.toHexString(mCircleColor);
                mSeekBarColorPickerChangeListener.onProgressChange(this, mCircleColor, selectedHexColor.substring(2, selectedHexColor.length()));
            }
            invalidate();
        }
    }

    private int interpCircleColor(int colors[], float degrees) {
        // The 90-degree shift lines the top-based angle up with the gradient's first stop at 3
        // o'clock. Example: degrees 180 gives p 90, then 90 * 6 / 360 = 1.5, so index 1 (magenta)
        // blended halfway toward blue, giving 0xFF8000FF.
        float p = degrees - 90;
        if (p < 0) {
            p += 360.0f;
        }
        // p stays in [0, 360), so index is at most length - 2 and index + 1 stays inside the
        // array.
        p = p * (colors.length - 1) / 360.0f;
        int index = (int) p;
        p -= index;
        int c0 = colors[index];
        int c1 = colors[index + 1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);
        return Color.argb(a, r, g, b);
    }

    /**
     * Linear blend rounded with Math.round, which rounds halves up: s 255, e 0, p 0.5 gives 255 +
     * round(-127.5) = 128.
     */
    private int ave(int s, int e, float p) {
        return s + Math.round(p * (e - s));
    }


    /**
     * 通过color获取角度，范围0~360
     * color是由 0~255 组成的，最大255,最小0
     * 颜色的最小变化是在60度之前；
     * 在颜色的变化的时候，只有一个值是255
     * <p>
     * * 首先知道有多少变化颜色，将360分割.
     * * red * (360 / (R,Y,G,C,B,M,R) 差角度)
     */
    private float fromColor2Degree(int color) {
        // 获取颜色有几个变化
        int degreesPerSegment = 360 / (mCircleColors.length - 1);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // With seven stops degreesPerSegment is 60. The blue, green, red order makes an index n
        // match the bit shift n * 8 inside an ARGB int.
        int[] bgr = {b, g, r};
        //找出最大和最小值的位置
        int minChannel = findMin(b, g, r);
        int maxChannel = findMax(b, g, r);
        // 获取最大值的颜色值
        int maxColorValue = (255 << (maxChannel * 8)) + 0xFF000000;
        // When all three channels are equal, both finders return 2, so grays, white and black land
        // at 90, the red stop at 3 o'clock.
        if (maxChannel == minChannel) {
            return 90;
        }
        //找到中间值
        int middleChannel = 3 - maxChannel - minChannel;
        // The three indices sum to 3, which is how middleChannel was derived.
        int maxPos = 0;
        int minPos = 0;
        // minPos becomes the index of the pure primary, and maxPos the index of the entry that is
        // that primary plus the full middle channel. The last entry (red again) is not scanned.
        for (int i = 0; i < mCircleColors.length - 1; i++) {
            int colorValue = mCircleColors[i];
            if ((colorValue - maxColorValue) == 0) {
                minPos = i;
            }
            int fullMiddleChannel = 255 << (middleChannel * 8);
            if ((colorValue - maxColorValue) == fullMiddleChannel) {
                maxPos = i;
            }
        }
        int middleValue = bgr[middleChannel];
        // Example: orange r 255, g 128, b 0 has red as max and green as middle; red is index 0 and
        // yellow index 5, so the else branch gives 0 - 30 + 90 = 60, which interpCircleColor maps
        // back to g 128.
        int addValue = (int) ((middleValue / 255.0f) * degreesPerSegment);
        float startAngle = 0;
        // The middle channel grows towards the next entry; red to yellow runs back across index 0.
        if (maxPos == minPos + 1) {
            startAngle = minPos * degreesPerSegment + addValue;
        } else {
            startAngle = minPos * degreesPerSegment - addValue;
        }
        // Adds the offset interpCircleColor removes; the largest sum, 300 + 60 + 90 = 450, wraps
        // to 90.
        startAngle += 90;
        if (startAngle > 360) {
            startAngle -= 360;
        }
        return startAngle;
    }

    /**
     * Keeps a color only when its lowest channel is 0 and its highest is 255, the saturated colors
     * lying on the ring. Anything else yields 0, which no kept color can equal because kept colors
     * carry alpha 255.
     */
    private int colorFilter(int color) {
        int resultColor = 0;
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int[] bgr = {b, g, r};
        int minChannel = findMin(b, g, r);
        int maxChannel = findMax(b, g, r);
        // 获取最大值的颜色值
        if (bgr[minChannel] == 0 && bgr[maxChannel] == 255) {
            // bgr[2], bgr[1], bgr[0] are r, g, b, so this rebuilds the input with alpha forced to
            // 255.
            resultColor = Color.argb(255, bgr[2], bgr[1], bgr[0]);
        }
        return resultColor;
    }

    /**
     * Returns a bgr index; strict comparisons send ties to the higher index, so b equal to g and
     * below r gives 1.
     */
    private int findMin(int b, int g, int r) {
        int minChannel = 0;
        if (b < g && b < r) {
            minChannel = 0;
        } else if (g < r) {
            minChannel = 1;
        } else {
            minChannel = 2;
        }
        return minChannel;
    }

    /**
     * Mirrors findMin with ties again going to the higher index: g equal to r and above b gives 2.
     */
    private int findMax(int b, int g, int r) {
        int maxChannel = 0;
        if (b > g && b > r) {
            maxChannel = 0;
        } else if (g > r) {
            maxChannel = 1;
        } else {
            maxChannel = 2;
        }
        return maxChannel;
    }

    /**
     * Scales by the display density and truncates toward zero.
     */
    private static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    private int getAngle() {
        return angle;
    }

    /**
     * onProgressChange receives the color and its rrggbb digits without a '#', while
     * onSmallCircleClick always receives "ffffff" from onTouchEvent.
     */
    public interface SeekBarColorPickerChangeListener {
        void onProgressChange(SeekBarColorPicker view, int newColor, String selectedHexColor);
        void onSmallCircleClick(String hexColor);
    }

    public void setSeekBarColorPickerChangeListener(SeekBarColorPicker.SeekBarColorPickerChangeListener listener) {
        this.mSeekBarColorPickerChangeListener = listener;
    }

    /**
     * Only angle changes. mCircleColor, which moved reports on release, keeps its last dragged
     * value, and colors rejected by colorFilter leave the angle as it was.
     */
    public void setColorByInt(int color) {
        if (isGizwitLight) {
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            color = Color.argb(255, r == 0xFE ? 0xFF : r, g == 0xFE ? 0xFF : g, b == 0xFE ? 0xFF : b);
        }
        int filteredColor = colorFilter(color);
        if (filteredColor == 0)
            return;
        angle = Math.round(fromColor2Degree(filteredColor));
    }

    public void setColorByhtmlRGB(String hexColor) {
        // Accepts only the '#rrggbb' form and returns silently on any other shape; non-hex digits
        // make Integer.parseInt throw NumberFormatException.
        if (hexColor.indexOf("#") != 0) {
            return;
        }
        if (hexColor.length() != 7) {
            return;
        }
        int r = Integer.parseInt(hexColor.substring(1, 3), 16);      //先将16进制转换成10进制//然后在把10进制的RGB转换成rgb:255,255,255
        int g = Integer.parseInt(hexColor.substring(3, 5), 16);
        int b = Integer.parseInt(hexColor.substring(5, 7), 16);
        int intColor = Color.argb(255, r, g, b);
        if (isGizwitLight) {
            int r1 = Color.red(intColor);
            int g1 = Color.green(intColor);
            int b1 = Color.blue(intColor);
            intColor = Color.argb(255, r1 == 0xFE ? 0xFF : r1, g1 == 0xFE ? 0xFF : g1, b1 == 0xFE ? 0xFF : b1);
        }
        // No colorFilter runs here, so any color is placed by its largest channel and the raw
        // value of its middle one; as in setColorByInt, only angle is updated.
        angle = Math.round(fromColor2Degree(intColor));
    }

    public boolean isGizwitLight() {
        return isGizwitLight;
    }

    public void setGizwitLight(boolean gizwitLight) {
        isGizwitLight = gizwitLight;
    }
}
