/*
 * Drives the bed remote opened for a YGRM device with simulated touches and compares the frames in
 * controller.writes, as hex, with those each button should send. touch dispatches one MotionEvent
 * at y 5 and settles, tap is a down and an up at the same point, and framesAfterTap clears the
 * writes, taps, waits and counts. The tests cover repeats while held, Hold and Release, the second
 * mode, the fan timer kept across reopening, switching layout, reconnecting, memory mode, counted
 * repeats, head and foot side, and the fan, torch, voice and phone-call paths.
 */
package com.lordetor.rmcontrol.fragment;

import static com.lordetor.rmcontrol.Controller.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.lordetor.rmcontrol.Controller;
import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.activity.RemoteActivity;
import com.lordetor.rmcontrol.dialog.LoadingDialog;
import com.lordetor.rmcontrol.seekbar.SignSeekBar;
import com.lordetor.rmcontrol.tools.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The bed remote: its buttons send their frames to the controller. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
    private Controller controller;
    private RemoteActivity remote;

    @Before
    public void setUp() {
        controller = new Controller();
        remote = controller.openRemote("YGRM1234");
    }

    static void touch(View view, int action, float x) {
        // Both times are now and y is fixed at 5; the event is recycled after dispatch because
        // obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 5, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        Controller.settle();
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5);
        touch(view, MotionEvent.ACTION_UP, 5);
    }

    private View find(int id) {
        return remote.findViewById(id);
    }

    /** Taps the button and says how many frames went out within ms after the release. */
    private int framesAfterTap(int id, long ms) {
        // With ms 0 the count covers only what was written by the time tap returns.
        controller.writes.clear();
        tap(find(id));
        Controller.sleep(ms);
        return controller.writes.size();
    }

    @Test
    public void buttonsSendTheirFramesAsTheirPressStatusSays() {
        // For YGRM1234 the interface number is ygrm.
        assertEquals("ygrm", Utils.getInstance().mOriginalInterfaceNo);
        tap(find(R.id.btnFlat));
        assertEquals(Arrays.asList("6e010031a0"), controller.hex());

        controller.writes.clear();
        // Held for 450 ms, Head up must send three or more frames, and the count taken at release
        // must not grow in the next 300 ms.
        touch(find(R.id.btnHeadUp), MotionEvent.ACTION_DOWN, 5);
        Controller.sleep(450);
        touch(find(R.id.btnHeadUp), MotionEvent.ACTION_UP, 5);
        int held = controller.writes.size();
        Controller.sleep(300);
        assertTrue("frames while held: " + held, held >= 3);
        assertEquals(held, controller.writes.size());
        assertEquals(frame(0, "24"), controller.hex().get(0));

        // Release (the default): a tap on M1 keeps sending its long press; Hold: only while held
        find(R.id.btnHold).performClick();
        // In Hold mode the M1 long-press button shows and a tap sends at most one frame; in
        // Release it hides and a tap keeps repeating.
        assertEquals(View.VISIBLE, find(R.id.btnM1Long).getVisibility());
        assertTrue(framesAfterTap(R.id.btnM1, 400) <= 1);
        find(R.id.btnRelease).performClick();
        assertEquals(View.INVISIBLE, find(R.id.btnM1Long).getVisibility());
        assertTrue(framesAfterTap(R.id.btnM1, 400) >= 3);
        // 2.4 s later the count has stopped at exactly 20, so the repeat ends by itself, with
        // frame(0, "2e") as its last frame.
        Controller.sleep(2400);
        assertEquals(20, controller.writes.size());
        assertEquals(frame(0, "2e"), controller.hex().get(19));

        find(R.id.tvMode2).performClick();
        controller.writes.clear();
        // After tvMode2, Flat sends frame(1, "31"): the mode changes the first argument while the
        // code 31 stays.
        tap(find(R.id.btnFlat));
        assertEquals(Arrays.asList(frame(1, "31")), controller.hex());

        // the fan timer's third mark is 20 minutes, and it is there again when the remote reopens
        SignSeekBar bar = find(R.id.sbFanTimer).findViewById(R.id.sbFanTimer);
        controller.writes.clear();
        // Down and up at 65% of the width pick the mark whose progress reads 3 once the remote
        // reopens.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.65f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.65f);
        assertEquals(Arrays.asList("6e010060cf"), controller.hex());
        // finish and openRemote give a new activity, so the restored progress shows the choice was
        // stored, not kept in the view.
        remote.finish();
        remote = controller.openRemote("YGRM1234");
        assertEquals(3, ((SignSeekBar) find(R.id.sbFanTimer)).getProgress());

        // Pressing More switches to the aprm layout, which has no Flat button.
        touch(find(R.id.btnMore), MotionEvent.ACTION_DOWN, 5);
        Controller.settle();
        assertEquals("aprm", Utils.getInstance().mOriginalInterfaceNo);
        assertNull(find(R.id.btnFlat));

        // After the drop a tap on Release writes nothing and shows a LoadingDialog; when the link
        // is accepted again the dialog hides and still no frame has been written.
        controller.drop();
        controller.writes.clear();
        tap(find(R.id.btnRelease));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Controller.sleep(1300);
        controller.accept(Controller.ADDRESS);
        assertTrue(Utils.getInstance().isConnected);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(controller.writes.isEmpty());

        // Back finishes the remote without closing the connection.
        find(R.id.btnBack).performClick();
        assertTrue(remote.isFinishing());
        assertTrue(Utils.getInstance().isConnected);
    }

    @Test
    public void sendModesAndHeadFootSide() {
        Utils utils = Utils.getInstance();
        // memory on: a combination button sends its code once; memory off: it repeats until release
        find(R.id.tvMem).performClick();
        // After one click on tvMem a tap on M3 writes exactly one frame and the tag reads "0";
        // held for 350 ms, M3 then writes three or more.
        assertEquals(1, framesAfterTap(R.id.btnM3, 300));
        assertEquals("0", find(R.id.tvMem).getTag());
        controller.writes.clear();
        touch(find(R.id.btnM3), MotionEvent.ACTION_DOWN, 5);
        Controller.sleep(350);
        touch(find(R.id.btnM3), MotionEvent.ACTION_UP, 5);
        assertTrue(controller.writes.size() >= 3);
        // After the release the mode is back at 0.
        assertEquals(0, utils.getComMode());

        // a repeat with a count time stops by itself and marks the mode as run out
        controller.writes.clear();
        // Count time 3 gives exactly three writes within 600 ms and leaves the mode at -1; it is
        // set back to 0 because Utils is one shared instance.
        utils.setCountTime(3);
        utils.sendData(1, new byte[]{0x25});
        Controller.sleep(600);
        assertEquals(3, controller.writes.size());
        assertEquals(-1, utils.getComMode());
        utils.setCountTime(0);

        // massage +: head side by default, foot after the foot button
        controller.writes.clear();
        tap(find(R.id.btnMsgUp));
        // The foot button is only pressed down, never released, and that already moves the second
        // massage + to the foot code.
        touch(find(R.id.btn_foot), MotionEvent.ACTION_DOWN, 5);
        tap(find(R.id.btnMsgUp));
        List<String> sent = controller.hex();
        assertEquals(Arrays.asList(frame(0, "4b"), frame(0, "4c")), sent);

        // Utils.sendBytesData puts the low byte of the sum last
        controller.writes.clear();
        // 0x6E + 0x91 + 0x00 + 0xF0 = 0x1EF, whose low byte EF is appended.
        Utils.sendBytesData(new Byte[]{0x6E, (byte) 0x91, 0, (byte) 0xF0});
        assertEquals("6e9100f0ef", controller.hex().get(0));
        assertTrue(shadowOf(remote).getNextStartedActivity() == null);
    }

    @Test
    public void fanTimerTorchVoiceAndCalls() {
        // The head fan button opens FanDialog, whose On button sends 62; the massage time popup's
        // 30 option then sends 61.
        tap(find(R.id.btnHeadFan));
        ((DialogFragment) remote.getSupportFragmentManager().findFragmentByTag("FanDialog"))
                .getDialog().findViewById(R.id.btnFanOn).performClick();
        Controller.settle();
        touch(find(R.id.btnMsgTime), MotionEvent.ACTION_DOWN, 5);
        shadowOf(remote.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnMsg30).performClick();
        assertEquals(Arrays.asList(frame(0, "62"), frame(0, "61")), controller.hex());

        CameraManager cameras = (CameraManager) remote.getSystemService(Context.CAMERA_SERVICE);
        // The shadow CameraManager lists no camera until one is added under id 0, where the torch
        // tap then turns torch mode on.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        tap(find(R.id.btnTorch));
        assertTrue(shadowOf(cameras).getTorchMode("0"));

        // the phrase heard while the voice button is held presses the button it names
        shadowOf(remote.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Audio is granted first; results are fed straight to the latest recognizer, and go flat
        // writes only the Flat frame.
        controller.writes.clear();
        tap(find(R.id.btnVoice));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("go flat")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        assertEquals(Arrays.asList(frame(0, "31")), controller.hex());

        // while the phone rings the buttons are dead
        remote.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // Each broadcast is settled before the tap; with ms 0 a ringing phone leaves Flat silent,
        // and idle lets it send one frame again.
        Controller.settle();
        assertEquals(0, framesAfterTap(R.id.btnFlat, 0));
        remote.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        Controller.settle();
        assertEquals(1, framesAfterTap(R.id.btnFlat, 0));
    }
}
