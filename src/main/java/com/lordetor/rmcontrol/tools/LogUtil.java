package com.lordetor.rmcontrol.tools;

import android.util.Log;

/**
 * The app's log, under the tag every screen uses.
 */
public class LogUtil {
    private static final String TAG = "colin";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
