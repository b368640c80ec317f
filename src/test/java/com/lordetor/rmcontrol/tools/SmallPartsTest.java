/*
 * Calls small helpers as their callers would: the colour ring drawn with native graphics in a 480
 * px square, the token and key settings in SpUtil and Const, OneEvent's defaults, the loading
 * guard, and the task runner with its click sound. touch turns an angle and a radius into a point
 * around the ring's centre (240, 240), drag is a down, moves through each angle and an up at
 * radius 160, and assertNear compares pixels channel by channel.
 */
package com.lordetor.rmcontrol.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixmevio.mh.cache.Const;
import com.lordetor.rmcontrol.Controller;
import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.activity.MainActivity;
import com.lordetor.rmcontrol.bean.TaskData;
import com.lordetor.rmcontrol.enums.ServerEnum;
import com.lordetor.rmcontrol.event.OneEvent;
import com.lordetor.rmcontrol.view.SeekBarColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The small public parts, called as their callers would call them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SmallPartsTest {
    private SeekBarColorPicker picker;
    private String reported;

    /** A touch at deg degrees clockwise from 12 o'clock, r pixels from the centre of the 480 px ring. */
    private void touch(int action, double deg, float r) {
        double rad = Math.toRadians(deg);
        // Screen y points down, so x adds r times sin and y subtracts r times cos: 90 degrees at
        // 160 gives (400, 240), and 0 degrees gives (240, 80).
        MotionEvent event = MotionEvent.obtain(0, 0, action, 240 + (float) (r * Math.sin(rad)), 240 - (float) (r * Math.cos(rad)), 0);
        picker.dispatchTouchEvent(event);
        event.recycle();
    }

    private void drag(double... degrees) {
        touch(MotionEvent.ACTION_DOWN, degrees[0], 160);
        for (double deg : degrees) {
            touch(MotionEvent.ACTION_MOVE, deg, 160);
        }
        touch(MotionEvent.ACTION_UP, degrees[degrees.length - 1], 160);
    }

    private static void assertNear(int expected, int pixel) {
        // A difference below 16 is allowed in each of the four 8-bit channels, alpha included.
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(Integer.toHexString(pixel), Math.abs((expected >>> shift & 0xFF) - (pixel >>> shift & 0xFF)) < 16);
        }
    }

    @Test
    public void colourRingShowsAndReportsTheColourUnderTheFinger() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        picker = new SeekBarColorPicker(activity);
        activity.setContentView(picker, new ViewGroup.LayoutParams(480, 480));
        Controller.settle();
        View decor = activity.getWindow().getDecorView();
        // The whole window is drawn into a bitmap, saved under target/screens, and read for the
        // pixel checks.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screens/color_ring.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int[] at = new int[2];
        picker.getLocationInWindow(at);
        // 160 px right of centre the ring is red, and 160 px left it is cyan, the opposite hue.
        assertNear(Color.RED, bitmap.getPixel(at[0] + 400, at[1] + 240));
        assertNear(Color.CYAN, bitmap.getPixel(at[0] + 80, at[1] + 240));

        // A centre touch before any listener is set must go through without failing.
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        picker.setSeekBarColorPickerChangeListener(new SeekBarColorPicker.SeekBarColorPickerChangeListener() {
            @Override
            public void onProgressChange(SeekBarColorPicker view, int newColor, String selectedHexColor) {
                reported = selectedHexColor;
            }

            @Override
            public void onSmallCircleClick(String hexColor) {
                reported = hexColor;
            }
        });
        // 270 px out lies beyond the 240 px half-width and reports nothing; the centre reports
        // ffffff.
        touch(MotionEvent.ACTION_DOWN, 0, 270);
        assertNull(reported);
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals("ffffff", reported);
        // The expected colours put hue counter-clockwise from red at 90 degrees: magenta (300) at
        // 150, blue (240) at 210, cyan (180) at 270, and 80fe00 (about 90) at 0.
        drag(0, 30, 60, 90);
        assertEquals("ff0000", reported);
        // With setGizwitLight(true) the magenta is reported as fe00fe.
        picker.setGizwitLight(true);
        drag(90, 120, 150);
        assertEquals("fe00fe", reported);
        picker.setColorByhtmlRGB("#80FE00");
        // A redraw follows each setter before the touch that reads the colour back.
        picker.draw(new Canvas(bitmap));
        touch(MotionEvent.ACTION_DOWN, 0, 160);
        assertEquals("80fe00", reported);
        picker.setColorByInt(0xFF0000FE);
        picker.draw(new Canvas(bitmap));
        touch(MotionEvent.ACTION_DOWN, 210, 160);
        assertEquals("0000fe", reported);
    }

    @Test
    public void tokenExpiresAfter59MinutesAndKeysFollowTheStoredRegion() {
        // No stored token means one is needed; one stamped 58 minutes ago is kept, while one
        // stamped 60 minutes ago is needed again, and that check also empties the stored token.
        assertTrue(SpUtil.INSTANCE.isNeedGetToken());
        SpUtil.INSTANCE.put(Const.TOKEN_LOCAL, "token");
        SpUtil.INSTANCE.put(Const.TOKEN_EXIST_TIME, System.currentTimeMillis() - 58 * 60_000L);
        assertFalse(SpUtil.INSTANCE.isNeedGetToken());
        SpUtil.INSTANCE.put(Const.TOKEN_EXIST_TIME, System.currentTimeMillis() - 60 * 60_000L);
        assertTrue(SpUtil.INSTANCE.isNeedGetToken());
        assertEquals("", SpUtil.INSTANCE.get(Const.TOKEN_LOCAL, ""));
        SpUtil.INSTANCE.put(Const.TOKEN_LOCAL, "token");
        SpUtil.INSTANCE.put(Const.TOKEN_EXIST_TIME, System.currentTimeMillis());
        // clearDeviceLocalInfo makes even a token stamped now count as needed.
        SpUtil.INSTANCE.clearDeviceLocalInfo();
        assertTrue(SpUtil.INSTANCE.isNeedGetToken());

        Const.INSTANCE.setServer("https://example.invalid/api/");
        // getToken appends device/token/ to the server; with no region stored the access key is
        // CHINA's, and storing GERMANY under "server" switches the secret key to GERMANY's.
        assertEquals("https://example.invalid/api/device/token/", Const.INSTANCE.getToken());
        assertEquals(ServerEnum.CHINA.getAccessKey(), Const.INSTANCE.getAccessKey());
        SpUtil.INSTANCE.put("server", ServerEnum.GERMANY.name());
        assertEquals(ServerEnum.GERMANY.getSercetKey(), Const.INSTANCE.getSercetKey());
    }

    @Test
    public void eventGivesItsValueOrTheEmptyDefault() {
        assertEquals("on", new OneEvent(Const.SET_WIFI_EVENT, "on").getStringValue());
        assertEquals(3, new OneEvent(Const.USER_MODE, 3).getIntValue());
        // Without a value the string is "" and the int is -1.
        assertEquals("", new OneEvent(Const.JUMP_MAIN).getStringValue());
        assertEquals(-1, new OneEvent(Const.JUMP_MAIN).getIntValue());
    }

    @Test
    public void loadingShowsOnlyOverTheCurrentActivity() {
        new Controller();
        MainActivity behind = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity front = Robolectric.buildActivity(MainActivity.class).setup().get();
        // front was set up last, so only it gets a dialog; showing over behind leaves
        // loadingDialog null.
        ActivityManage.Companion.instance().showLoading(behind, "wait");
        Controller.settle();
        assertNull(Utils.getInstance().loadingDialog);
        ActivityManage.Companion.instance().showLoading(front, "wait");
        Controller.settle();
        assertTrue(Utils.getInstance().loadingDialog.isShow());
    }

    @Test
    public void tasksRunInOrderWithTheirDelaysAndTheClickSounds() throws Exception {
        List<String> ran = new CopyOnWriteArrayList<>();
        Util.Companion.taskRun(new ArrayList<>(Arrays.asList(
                new TaskData(() -> ran.add("a"), 500), new TaskData(() -> ran.add("b"), 0))));
        // a runs at once and b only after a's 500 ms delay: at 250 ms only a has run, and by 1000
        // ms both have.
        Thread.sleep(250);
        assertEquals(Arrays.asList("a"), ran);
        Thread.sleep(750);
        assertEquals(Arrays.asList("a", "b"), ran);

        Util.Companion.playSound();
        // soundPool is a private static field of Util, so it is read by reflection with a null
        // target, letting its shadow confirm the click sound played.
        Field pool = Util.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.click));
    }
}
