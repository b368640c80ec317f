/*
 * Drives the alarm screen against a simulated controller: setUp opens a remote, openAlarm presses
 * its alarm button and builds the screen it started, and set() picks a time, presses set and
 * returns the frames that press wrote. An alarm goes out as two frames, 6e05 carrying the low byte
 * of the minutes until it rings and 6e06 the high byte then a command code, which minutes() joins
 * back. clockAt fakes the current time by swapping the default time zone, and tearDown restores
 * it.
 */
package com.lordetor.rmcontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lordetor.rmcontrol.Controller;
import com.lordetor.rmcontrol.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The alarm clock from the ygrm remote: choosing, setting, confirming and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {
    private static final long DAY = 86_400_000L;
    /**
     * Taken before any test changes it, for tearDown to restore.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Controller controller;
    private RemoteActivity remote;
    private AlarmClockActivity alarm;

    @Before
    public void setUp() {
        controller = new Controller();
        remote = controller.openRemote("YGRM1234");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** The phone's clock reads h:m:00 from now on (for a minute), through its time zone. */
    private static void clockAt(int h, int m) {
        // Milliseconds to add to UTC so the local clock reads h:m:00 now: with 20:00 UTC and 06:15
        // wanted, floorMod gives 10h15m.
        long offset = Math.floorMod((h * 60 + m) * 60_000L - new Date().getTime(), DAY);
        // Offsets past half a day are taken the other way round, 13h becoming -11h; the time of
        // day is the same.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > DAY / 2 ? offset - DAY : offset), "T"));
    }

    /** Touches the remote's alarm button and opens the screen it starts. */
    private AlarmClockActivity openAlarm() {
        View button = remote.findViewById(R.id.btnAlarm);
        // Only a press at (1,1) is dispatched; the intent the remote started then builds the alarm
        // screen.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        alarm = Robolectric.buildActivity(AlarmClockActivity.class, shadowOf(remote).getNextStartedActivity()).setup().get();
        return alarm;
    }

    private CheckBox box(int id) {
        return alarm.findViewById(id);
    }

    /** Picks the time on the picker and presses set; returns the two frames written. */
    private List<String> set(int h, int m) {
        TimePicker picker = alarm.findViewById(R.id.time_picker);
        // A negative hour leaves the picker as it is.
        if (h >= 0) {
            picker.setHour(h);
            picker.setMinute(m);
        }
        // Frames from earlier steps are cut off, so an empty list means the press wrote nothing.
        int before = controller.writes.size();
        alarm.findViewById(R.id.btn_set_alarm).performClick();
        List<String> hex = controller.hex();
        return hex.subList(before, hex.size());
    }

    /** The minutes the two frames 6e05 and 6e06 carry. */
    private static int minutes(List<String> frames) {
        assertEquals(2, frames.size());
        assertTrue(frames.get(0).startsWith("6e05") && frames.get(1).startsWith("6e06"));
        // High byte first: 340 minutes, 0x0154, arrive as 54 in 6e05 and 01 in 6e06.
        return Integer.parseInt(frames.get(1).substring(4, 6) + frames.get(0).substring(4, 6), 16);
    }

    private static String message() {
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return text.getText().toString();
    }

    @Test
    public void setConfirmReopenAndCancelTheAlarm() {
        openAlarm();
        assertEquals(View.VISIBLE, alarm.findViewById(R.id.llTv).getVisibility());
        assertEquals(View.VISIBLE, alarm.findViewById(R.id.ll_head_on).getVisibility());
        assertEquals(View.GONE, alarm.findViewById(R.id.llMode1).getVisibility());
        assertEquals(View.GONE, alarm.findViewById(R.id.ll_foot_on).getVisibility());

        clockAt(10, 0);
        box(R.id.cb_tv).performClick();
        box(R.id.cb_head_on).performClick();
        // 10:00 to 12:05 is 125 minutes, 0x7d; 6e06 then carries command 71, and each frame ends
        // with its byte sum, 6e+05+7d+00 = f0.
        assertEquals(List.of("6e057d00f0", "6e060071e5"), set(12, 5));

        // The controller's answer to the set; the cancel answer later has 02 as its fourth byte
        // and 78 as the sum.
        controller.send("6e07010177");
        assertEquals(alarm.getString(R.string.m_set_alarm_clock_success), message());
        assertNotNull(alarm.findViewById(R.id.btn_icon).getBackground());
        alarm.findViewById(R.id.btn_back).performClick();
        assertTrue(alarm.isFinishing());

        // A fresh screen shows the choice just set, so it outlives the activity.
        openAlarm();
        assertTrue(box(R.id.cb_tv).isChecked());
        assertTrue(box(R.id.cb_head_on).isChecked());
        assertFalse(box(R.id.cb_m1).isChecked());
        assertNotNull(alarm.findViewById(R.id.btn_icon).getBackground());

        alarm.findViewById(R.id.btn_cancel_alarm).performClick();
        List<String> hex = controller.hex();
        // Cancelling sends both frames with zero minutes and command 00.
        assertEquals(List.of("6e05000073", "6e06000074"), hex.subList(hex.size() - 2, hex.size()));
        controller.send("6e07010278");
        assertEquals(alarm.getString(R.string.m_cancel_alarm_clock_success), message());
        assertFalse(box(R.id.cb_tv).isChecked());
        assertFalse(box(R.id.cb_head_on).isChecked());
        assertNull(alarm.findViewById(R.id.btn_icon).getBackground());
        openAlarm();
        assertFalse(box(R.id.cb_tv).isChecked());
    }

    @Test
    public void minutesCountForwardFromNowAcrossMidnight() {
        clockAt(6, 15);
        openAlarm();
        box(R.id.cb_m1).performClick();
        // The picker opened at the faked 06:15, so set(-1, 0) asks for now, which counts as a full
        // day, not 0.
        assertEquals(1440, minutes(set(-1, 0)));
        TimePicker picker = alarm.findViewById(R.id.time_picker);
        assertEquals(6, (int) picker.getHour());
        assertEquals(15, (int) picker.getMinute());

        // 22:10 to 03:50 crosses midnight: 110 minutes to 00:00 plus 230 after gives 340.
        int[][] cases = {
                // now h, m, alarm h, m, minutes
                {22, 10, 3, 50, 340},
                {22, 30, 7, 10, 520},
                {9, 30, 9, 5, 1415},
                {8, 30, 10, 5, 95},
                {23, 59, 23, 59, 1440},
        };
        for (int[] c : cases) {
            clockAt(c[0], c[1]);
            List<String> frames = set(c[2], c[3]);
            assertEquals(c[4], minutes(frames));
            // The mode 1 box, still checked, alone gives command 2e at characters 6 and 7.
            assertTrue(frames.get(1).startsWith("2e", 6));
        }
    }

    @Test
    public void functionsCombineIntoOneCommand() {
        openAlarm();
        clockAt(10, 0);
        // With no box checked nothing is written and an error dialog shows.
        assertTrue(set(11, 0).isEmpty());
        assertEquals(alarm.getString(R.string.m_error_alarm_clock_command), message());

        int[][] choices = {
                // the code sent, then the boxes checked in turn (a bed box unchecks the others)
                {0x4b, R.id.cb_head_on},
                {0x70, R.id.cb_tv, R.id.cb_all_on},
                {0x73, R.id.cb_snore, R.id.cb_all_on, R.id.cb_head_on},
                {0x77, R.id.cb_m1, R.id.cb_zg, R.id.cb_head_on},
                {0x30, R.id.cb_m3},
        };
        for (int[] c : choices) {
            for (int id : new int[]{R.id.cb_m1, R.id.cb_m3, R.id.cb_zg, R.id.cb_snore, R.id.cb_tv, R.id.cb_all_on, R.id.cb_head_on}) {
                // setChecked, not performClick, so no click handler runs while clearing.
                box(id).setChecked(false);
            }
            for (int i = 1; i < c.length; i++) {
                box(c[i]).performClick();
            }
            List<String> frames = set(11, 0);
            // 10:00 to 11:00 is 60 minutes.
            assertEquals(60, minutes(frames));
            assertEquals(String.format("%02x", c[0]), frames.get(1).substring(6, 8));
        }

        // With Bluetooth off set writes nothing and asks the user to turn it on.
        shadowOf(controller.adapter).setEnabled(false);
        assertTrue(set(12, 0).isEmpty());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(alarm).getNextStartedActivity().getAction());
    }

    @Test
    public void allThreeMassageBoxesSendTheAllOnCommand() {
        controller = new Controller();
        remote = controller.openRemote("WJRM1234");
        alarm = Robolectric.buildActivity(AlarmClockActivity.class).setup().get(); // as its alarm key does
        clockAt(10, 0);
        box(R.id.cb_all_on).performClick();
        box(R.id.cb_head_on).performClick();
        box(R.id.cb_foot_on).performClick();
        // Checking all three boxes sends command 4f on this remote.
        assertEquals("4f", set(11, 0).get(1).substring(6, 8));
    }
}
