/*
 * Drives the lifting-desk remote opened for a WFRM device. Frames the Controller sends move the
 * height display, the ruler and the desk picture; touches on the memory keys, ruler and unit
 * switch produce the frames the desk would receive. setUp sums the heights of the four picture
 * parts into bottom, which lineY uses to map millimetres to ruler pixels. tearDown removes the
 * remote fragment after each test. The last test checks a RulerView alone, laid out by hand,
 * through its listener.
 */
package com.lordetor.rmcontrol.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lordetor.rmcontrol.Controller;
import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.activity.RemoteActivity;
import com.lordetor.rmcontrol.view.RulerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The lifting desk's remote (wfrm): height, unit, ruler and memory keys. */
@RunWith(RobolectricTestRunner.class)
public class DeskRemoteTest {
    private Controller controller;
    private RemoteActivity remote;
    private RulerView ruler;
    private TextView value;
    /** The picture's height at the lowest mark, the ruler's bottom padding. */
    private float bottom;

    @Before
    public void setUp() {
        controller = new Controller();
        remote = controller.openRemote("WFRM0001");
        Controller.settle();
        ruler = remote.findViewById(R.id.rulerView);
        value = remote.findViewById(R.id.tvValue);
        for (int id : new int[]{R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4}) {
            // The picture parts are laid out by the settle above, so their heights are known here.
            bottom += remote.findViewById(id).getHeight();
        }
    }

    /** Ends the fragment's key and table threads. */
    @After
    public void tearDown() {
        Fragment fragment = remote.getSupportFragmentManager().findFragmentById(R.id.flRemote);
        // commitNow removes the fragment at once rather than on a later looper pass.
        remote.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
    }

    private static MotionEvent touch(int action, float y) {
        // Down time is 0, event time is now and x is fixed at 10.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0);
    }

    private int count(String frame) {
        return Collections.frequency(controller.hex(), frame);
    }

    /** Frames that would send a height to the desk. */
    private long heightsSent() {
        return controller.hex().stream().filter(frame -> frame.startsWith("6e88")).count();
    }

    /** The y of the ruler's line for mm: 125 at the top padding of 80, 60 above the picture. */
    private float lineY(float mm) {
        // For example, mm 125 gives 80, mm 60 gives the ruler's height minus bottom, and mm 92.5
        // lands halfway between the two.
        return 80 + (125 - mm) / 65f * (ruler.getHeight() - 80 - bottom);
    }

    /** How far the top of the desk picture stands below the ruler's line for mm, in pixels. */
    private float pictureBelowLine(float mm) {
        Controller.settle();
        int[] rulerAt = new int[2];
        int[] topAt = new int[2];
        ruler.getLocationOnScreen(rulerAt);
        remote.findViewById(R.id.iv1).getLocationOnScreen(topAt);
        // A positive result means the picture's top is below the line and a negative one above;
        // callers accept 3 px either way.
        return topAt[1] - rulerAt[1] - lineY(mm);
    }

    private int visibility(int id) {
        return remote.findViewById(id).getVisibility();
    }

    @Test
    public void deskAnswersDriveTheScreenAndKeysAndRulerMoveIt() {
        // Opening the remote sends this request frame to the desk.
        assertTrue(controller.hex().contains("6e94000002"));

        // Desk answers set the display and the ruler's line but never send a height back.
        controller.send("6e94071922");
        assertEquals("72.5", value.getText().toString());
        assertEquals(72.5f, ruler.getPositionMm(), 0f);
        controller.send("6e940a0d19");
        assertEquals("101.3", value.getText().toString());
        assertEquals(0, pictureBelowLine(101.3f), 3);
        assertEquals(0, heightsSent());

        View m2 = remote.findViewById(R.id.ivM2);
        // Holding M2 for 600 ms repeats its frame at least twice, and the repeats stop on release.
        m2.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5));
        Controller.sleep(600);
        m2.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5));
        int held = count("6e9600080c");
        assertTrue("M2 frames: " + held, held >= 2);
        Controller.sleep(300);
        assertEquals(held, count("6e9600080c"));

        // The drag starts 30 px above the line for 80 mm. Moving sends nothing; only the release
        // sends one height frame and shows 80.0.
        float y = lineY(80);
        ruler.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, y - 30));
        ruler.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, y));
        assertEquals(0, count("6e880800fe"));
        ruler.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, y));
        assertEquals("80.0", value.getText().toString());
        assertEquals(1, count("6e880800fe"));

        // This frame turns the unit switch to inch; tapping the switch then sends its frame and
        // relabels the unit as cm.
        controller.send("6e92000101");
        Switch unit = remote.findViewById(R.id.swUnit);
        assertTrue(unit.isChecked());
        assertEquals(remote.getString(R.string.f_inch), ((TextView) remote.findViewById(R.id.tvUnit)).getText().toString());
        unit.performClick();
        assertTrue(controller.hex().contains("6e910000ff"));
        assertEquals(remote.getString(R.string.f_cm), ((TextView) remote.findViewById(R.id.tvUnit)).getText().toString());

        // This frame hides the memory keys and the unit switch, after which a tap on the ruler
        // writes no frame.
        controller.send("6e08071996");
        for (int id : new int[]{R.id.ivM1, R.id.ivM2, R.id.ivM3, R.id.ivM4, R.id.swUnit}) {
            assertEquals(View.INVISIBLE, visibility(id));
        }
        int frames = controller.writes.size();
        ruler.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, y));
        ruler.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, y));
        assertEquals(frames, controller.writes.size());
    }

    @Test
    public void heightsWalkInTenthsUnitsConvertRangeAndProtocolApply() {
        controller.send("6e94071922");
        List<String> shown = new ArrayList<>();
        List<Integer> legs = new ArrayList<>();
        View leg = remote.findViewById(R.id.iv2);
        // Records each shown text together with the leg picture's height at that moment, so each
        // step of the walk can be checked.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
                legs.add(leg.getLayoutParams().height);
            }
        };
        value.addTextChangedListener(watcher);
        controller.send("6e90073237");
        // Waits up to 5 s for 26 texts, the tenths from 72.5 to 75.0 counting both ends, then 100
        // ms more so that any extra text would be caught.
        for (int i = 0; i < 100 && shown.size() < 26; i++) {
            Controller.sleep(50);
        }
        Controller.sleep(100);
        assertEquals(26, shown.size());
        assertEquals("75.0", shown.get(25));
        value.removeTextChangedListener(watcher);
        assertEquals(75f, ruler.getPositionMm(), 0f);
        // The leg never shrinks during the walk and ends more than 1 px taller than it started.
        for (int i = 1; i < legs.size(); i++) {
            assertTrue(legs.toString(), legs.get(i) >= legs.get(i - 1));
        }
        assertTrue(legs.toString(), legs.get(25) > legs.get(0) + 1);
        assertEquals(0, pictureBelowLine(75f), 3);
        assertEquals(View.VISIBLE, visibility(R.id.ivM1));

        // In inch mode the next height frame ends at 29.5; the loop waits up to 5 s because the
        // display walks there in steps.
        controller.send("6e92000101");
        controller.send("6e90073136");
        for (int i = 0; i < 100 && !"29.5".contentEquals(value.getText()); i++) {
            Controller.sleep(50);
        }
        assertEquals("29.5", value.getText().toString());
        controller.send("6e92000000");
        assertFalse(((Switch) remote.findViewById(R.id.swUnit)).isChecked());

        // This frame hides M4 and makes the ruler refuse touches; the next height frame brings M4
        // back.
        controller.send("6e080731ae");
        assertEquals(View.INVISIBLE, visibility(R.id.ivM4));
        assertFalse(ruler.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100)));
        controller.send("6e90073136");
        assertEquals(View.VISIBLE, visibility(R.id.ivM4));

        // No height has been sent so far, since every change came from desk frames.
        assertEquals(0, heightsSent());
        // After this frame the ruler's ends are 120 at the top and 65 at the bottom, as the
        // touches at y 0 and at the ruler's height show. The release sends one height frame.
        controller.send("6d060106320c00");
        ruler.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        assertEquals(120f, ruler.getPositionMm(), 0f);
        ruler.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, ruler.getHeight()));
        assertEquals(65f, ruler.getPositionMm(), 0f);
        assertTrue(controller.hex().contains("6e8806322e"));
    }

    @Test
    public void rulerKeepsTenthsInsideItsRangeAndReportsTheReleaseOnly() {
        RulerView view = new RulerView(RuntimeEnvironment.getApplication());
        // A 1000 px tall view with paddings of 100 and 200 leaves 700 px for the 70 units from 60
        // to 130, which is 10 px per unit.
        view.layout(0, 0, 100, 1000);
        view.setTopPadding(100);
        view.setBottomPadding(200);
        view.setNumRange(60, 130);
        List<Float> moves = new ArrayList<>();
        List<Float> last = new ArrayList<>();
        view.setOnScaleValueChangeListener(new RulerView.OnScaleValueChangeListener() {
            @Override
            public void onScaleValueChangePx(float distance) {
                moves.add(distance);
            }

            @Override
            public void onScaleValueChangeMm(float mm) {
                moves.add(mm);
            }

            @Override
            public void onScaleValueLastChange(float mm) {
                last.add(mm);
            }
        });
        // Each touch reports px and then mm. The down at 50 is held to the top padding, giving 100
        // px and 130. The move to 503.4 gives 503 px and 130 - 403 / 10 = 89.7. The up at 950 is
        // held to 1000 - 200 = 800 px, giving 60.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 503.4f));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 950));
        float[] expected = {100, 130, 503, 89.7f, 800, 60};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(moves.toString(), expected[i], moves.get(i), 0.01f);
        }
        // Only the release reaches onScaleValueLastChange.
        assertEquals(List.of(60f), last);

        // The position is cut to tenths, 72.3, and its line lands at 100 + (130 - 72.3) * 10 = 677
        // px.
        view.setLinePosition(72.349f);
        assertEquals(72.3f, view.getPositionMm(), 0f);
        assertEquals(677f, moves.get(6), 0.01f);
        // Narrowing the range pulls the position up to the new bottom, 80, and setting 130 is held
        // to the new top, 120.
        view.setNumRange(80, 120);
        assertEquals(80f, view.getPositionMm(), 0f);
        view.setLinePosition(130);
        assertEquals(120f, view.getPositionMm(), 0f);

        // With scrolling off a touch is not handled, the moves list ends at eight entries, and the
        // release list still holds only 60.
        view.setScrollable(false);
        assertFalse(view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 500)));
        assertEquals(8, moves.size());
        assertEquals(List.of(60f), last);
    }
}
