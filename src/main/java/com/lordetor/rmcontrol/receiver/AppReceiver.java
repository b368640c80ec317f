/*
 * Holds one static listener at a time: registering another replaces it, and passing null silences
 * the receiver. onReceive maps the call-state extra of a phone-state broadcast to one of the three
 * callbacks.
 */
package com.lordetor.rmcontrol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Hears the phone's call state and tells the one registered listener.
 */
public class AppReceiver extends BroadcastReceiver {
    private static PhoneStateLisener sPhoneStateLisener;

    public interface PhoneStateLisener {
        void onPhoneOffhook();

        void onPhoneIdle();

        void onPhoneRinging();
    }

    public static void setPhoneStateLisener(PhoneStateLisener lisener) {
        sPhoneStateLisener = lisener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once into a local so the null check and the call use the same listener, even if it
        // is replaced meanwhile.
        PhoneStateLisener lisener = sPhoneStateLisener;
        if (lisener == null || !TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // A missing or unknown state matches no branch and is ignored.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            lisener.onPhoneRinging();
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            lisener.onPhoneOffhook();
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            lisener.onPhoneIdle();
        }
    }
}
