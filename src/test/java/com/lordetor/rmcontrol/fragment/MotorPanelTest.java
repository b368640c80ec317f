/*
 * Drives the motor panel of a remote opened for an RMCS device and checks what reaches
 * controller.writes. fill makes every input valid, send taps Send, returns the dialog's text and
 * asserts whether packets went out, and packets joins those written since an index into one hex
 * string. The tests compare whole frames, run the Start and Stop loop, and break one input at a
 * time to see each check's message.
 */
package com.lordetor.rmcontrol.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lordetor.rmcontrol.Controller;
import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.activity.RemoteActivity;
import com.lordetor.rmcontrol.tools.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/** The rmcs motor test panel: the frame it sends, its checks, and the Start / Stop loop. */
@RunWith(RobolectricTestRunner.class)
public class MotorPanelTest {
    /** The twelve order fields in the panel's order. */
    private static final int[] MOTORS = {R.id.etM1Up, R.id.etM1Down, R.id.etM2Up, R.id.etM2Down, R.id.etM12Up,
            R.id.etM12Down, R.id.etM3Up, R.id.etM3Down, R.id.etM4Up, R.id.etM4Down, R.id.etM34Up, R.id.etM34Down};
    private static final String END = "6e01006edd";
    private Controller controller;
    private RemoteActivity remote;

    @Before
    public void setUp() {
        controller = new Controller();
        remote = controller.openRemote("RMCS0001");
        Controller.settle();
    }

    private void set(int id, String text) {
        ((EditText) remote.findViewById(id)).setText(text);
    }

    private void check(int... ids) {
        for (int id : ids) {
            ((RadioButton) remote.findViewById(id)).setChecked(true);
        }
    }

    /** Orders 1..12 in field order, four distinct motors, BLE, new code, ID 3. */
    private void fill() {
        for (int i = 0; i < MOTORS.length; i++) {
            set(MOTORS[i], String.valueOf(i + 1));
        }
        check(R.id.rbMotor1_1, R.id.rbMotor2_2, R.id.rbMotor3_3, R.id.rbMotor4_4, R.id.rbBle, R.id.rbNewCode, R.id.rbId3);
    }

    /** Taps Send; returns the message shown and checks whether frames went out. */
    private String send(boolean written) {
        int before = controller.writes.size();
        // Counting first and resetting the dialog shadow make the results below belong to this tap
        // only, so getLatestDialog cannot return an earlier send's dialog.
        ShadowDialog.reset();
        remote.findViewById(R.id.btnSend).performClick();
        Controller.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The wait is longer when packets are expected so the later ones are counted too; the
        // dialog text is the failure message, so a wrong outcome shows which message appeared.
        Controller.sleep(written ? 900 : 150);
        assertEquals(message, written, controller.writes.size() > before);
        return message;
    }

    private String packets(int from) {
        StringBuilder frame = new StringBuilder();
        List<byte[]> writes = controller.writes;
        for (byte[] packet : writes.subList(from, writes.size())) {
            assertTrue(packet.length <= 20);
            frame.append(Utils.bytesToHexString(packet));
        }
        return frame.toString();
    }

    @Test
    public void sendWritesTheWholeFrameInPacketsOfTwentyBytes() {
        fill();
        set(R.id.etM1UpStartTime, "300");
        set(R.id.etM4DownPauseTime, "7");
        set(R.id.etTotalPauseTime, "2");
        set(R.id.etTotalStartTime, "1000");
        int before = controller.writes.size();
        assertEquals("发送成功", send(true));

        // The 89-byte frame below (178 hex digits) needs five packets of at most 20 bytes.
        assertEquals(5, controller.writes.size() - before);
        // Each six-byte group is a marker a0 to ab, an order, a two-byte start time and a two-byte
        // pause time, so the M1 up start of 300 shows as 012c and the M4 down pause of 7 as 0007;
        // totals 2 and 1000 follow as 0002 and 03e8. The groups put M3 and M4 (orders 7 to 10)
        // before the M1-2 pair (orders 5 and 6).
        assertEquals("5aa5"
                + "a001012c0000" + "a10200000000" + "a20300000000" + "a30400000000"
                + "a40700000000" + "a50800000000" + "a60900000000" + "a70a00000007"
                + "a80500000000" + "a90600000000" + "aa0b00000000" + "ab0c00000000"
                + "0002" + "03e8" + "03" + "01" + "b2d2b2d2" + "01020304" + "88", packets(before));
    }

    @Test
    public void startRepeatsTheFirstCodeAndStopEndsIt() {
        TextView start = remote.findViewById(R.id.rbStart);
        // A second click must not stop the loop: three or more copies of the first code frame
        // still follow within 450 ms.
        start.performClick();
        start.performClick();
        Controller.sleep(450);
        int codes = Collections.frequency(controller.hex(), "6e01002493");
        assertTrue("code frames: " + codes, codes >= 3);

        // From the first END on only END may appear, even after the second Stop 300 ms later.
        remote.findViewById(R.id.rbStop).performClick();
        Controller.sleep(300);
        remote.findViewById(R.id.rbStop).performClick();
        List<String> hex = controller.hex();
        int end = hex.indexOf(END);
        assertTrue(end > 0);
        for (String frame : hex.subList(end, hex.size())) {
            assertEquals(END, frame);
        }
    }

    @Test
    public void leavingThePanelEndsTheLoop() {
        remote.findViewById(R.id.rbStart).performClick();
        Controller.sleep(300);
        remote.findViewById(R.id.btnBack).performClick();
        // After Back and teardown END must already be the last frame, and nothing may follow in
        // 300 ms.
        controller.screen.pause().stop().destroy();
        List<String> hex = controller.hex();
        assertEquals(END, hex.get(hex.size() - 1));
        Controller.sleep(300);
        assertEquals(hex.size(), controller.writes.size());
    }

    @Test
    public void checksShowTheirMessageAndSendNothing() {
        // Each check below is reached by changing only M3 down (order 8): empty, then 13, then 3,
        // which repeats M2 up.
        fill();
        set(R.id.etM3Down, "");
        assertEquals("马达顺序不能为空", send(false));
        set(R.id.etM3Down, "13");
        assertEquals("马达编号必须在1到12之间", send(false));
        set(R.id.etM3Down, "3");
        assertEquals("马达顺序不能重复", send(false));

        set(R.id.etM3Down, "8");
        // Choice 1 in group four repeats group one; with group four cleared and group one on
        // choice 4, the same message still appears.
        check(R.id.rbMotor4_1);
        assertEquals("选择马达时,头部,脚部,外拖一,外拖二不能重复", send(false));
        ((RadioGroup) remote.findViewById(R.id.rgMotor4)).clearCheck();
        check(R.id.rbMotor1_4);
        assertEquals("选择马达时,头部,脚部,外拖一,外拖二不能重复", send(false));

        // The panel is valid again, and since fill set no times, every time in the frame is zero,
        // as the ab 0c group shows below.
        check(R.id.rbMotor1_1, R.id.rbMotor4_4);
        int before = controller.writes.size();
        assertEquals("发送成功", send(true));
        String frame = packets(before);
        assertEquals(178, frame.length());
        assertTrue(frame, frame.startsWith("5aa5a00100000000a1") && frame.contains("ab0c" + "00000000" + "00000000" + "0301b2d2"));
    }
}
