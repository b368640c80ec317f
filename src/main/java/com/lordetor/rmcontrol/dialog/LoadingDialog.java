/*
 * Builds its content in code as a centred row of a progress spinner and the message, padded on
 * every side; isShow simply reports isShowing.
 */
package com.lordetor.rmcontrol.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message that the user cannot dismiss; Utils shows it while it reconnects.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels: at density 2.0 this is 32 px; the cast drops any fraction, so 2.625
        // gives exactly 42.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        // Left padding only, so the text sits one pad away from the spinner.
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
        // Back presses and outside taps cannot close it, so the code that showed it must dismiss
        // it.
        setCancelable(false);
    }

    public boolean isShow() {
        return isShowing();
    }
}
