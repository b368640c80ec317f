/*
 * Inflates the timer layout as the content of a focusable, wrap-content popup and wires its three
 * buttons. A click sends that button's command string, converted from hex, with the press_once
 * count through the shared Utils, then closes the popup.
 */
package com.lordetor.rmcontrol.popupwindow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.tools.Utils;

/**
 * The massage timer: 10, 20 or 30 minutes, each sending its command.
 */
public class PopWindow extends PopupWindow implements View.OnClickListener {
    private final Activity activity;

    public PopWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_msg_time, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        View view = getContentView();
        view.findViewById(R.id.btnMsg10).setOnClickListener(this);
        view.findViewById(R.id.btnMsg20).setOnClickListener(this);
        view.findViewById(R.id.btnMsg30).setOnClickListener(this);
        // A touch outside the popup dismisses it without sending anything.
        setOutsideTouchable(true);
    }

    @Override
    public void onClick(View v) {
        int code;
        if (v.getId() == R.id.btnMsg10) {
            code = R.string.com_msg_10min;
        } else if (v.getId() == R.id.btnMsg20) {
            code = R.string.com_msg_20min;
        } else {
            code = R.string.com_msg_30min;
        }
        Utils.getInstance().sendData(Integer.parseInt(activity.getString(R.string.press_once)),
                Utils.hexStringToBytes(activity.getString(code)));
        dismiss();
    }
}
