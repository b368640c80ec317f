package com.lordetor.rmcontrol.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.lordetor.rmcontrol.R;

/**
 * A remote's button. Its attributes say how a press sends (pressStatus, one of the press_*
 * strings; -1 none), how many frames a long press sends (pressLongTime), the alarm function it
 * offers (alarmClock), an extra role (extra) and the command code it sends (command; "head,foot"
 * when the chosen side decides).
 */
public class RichButton extends AppCompatButton {
    private String pressStatus;
    private String pressLongTime;
    private String alarmClock;
    private String extra;
    private String command;

    public RichButton(Context context) {
        this(context, null);
    }

    public RichButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public RichButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RichButton);
        pressStatus = a.getString(R.styleable.RichButton_pressStatus);
        pressLongTime = a.getString(R.styleable.RichButton_pressLongTime);
        alarmClock = a.getString(R.styleable.RichButton_alarmClock);
        extra = a.getString(R.styleable.RichButton_extra);
        command = a.getString(R.styleable.RichButton_command);
        a.recycle();
    }

    public int getPressStatus() {
        return TextUtils.isEmpty(pressStatus) ? -1 : Integer.parseInt(pressStatus);
    }

    public void setPressStatus(String pressStatus) {
        this.pressStatus = pressStatus;
    }

    /** Frames a long press sends; "0" when the layout gives none. */
    public String getPressLongTime() {
        return TextUtils.isEmpty(pressLongTime) ? "0" : pressLongTime;
    }

    public String getAlarmClock() {
        return alarmClock;
    }

    public String getExtra() {
        return extra;
    }

    public String getCommand() {
        return command == null ? "" : command;
    }
}
