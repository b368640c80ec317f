/*
 * Exercises the launcher's Wi-Fi and language dialogs through their views. setUp gives the shadow
 * WifiManager three scan results and a connection to Home before the launcher is built. open taps
 * a launcher button, settles the main looper and finds the dialog fragment by its tag. The Wi-Fi
 * tests follow the scan dialog that Confirm opens and its timer, and the language test follows the
 * launcher's recreation and the choice surviving a fresh launcher.
 */
package com.lordetor.rmcontrol.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lordetor.rmcontrol.Controller;
import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Wi-Fi and language dialogs, opened from the launcher's buttons. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private WifiManager wifi;
    private ActivityController<MainActivity> launcher;

    @Before
    public void setUp() {
        wifi = (WifiManager) new Controller().context.getSystemService(Context.WIFI_SERVICE);
        // One result has an empty SSID, and the popup later shows only two rows, so that one is
        // left out. The levels -45 and -85 give the two kept rows different signal icons.
        shadowOf(wifi).setScanResults(Arrays.asList(network("Home", -45), network("", -60), network("Office", -85)));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(wifi).setConnectionInfo(info);
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static ScanResult network(String ssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.level = level;
        return result;
    }

    private View open(int button, String tag) {
        launcher.get().findViewById(button).performClick();
        Controller.settle();
        // If no fragment carries the tag, calling requireView on null fails the test here.
        return ((DialogFragment) launcher.get().getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    @Test
    public void wifiDialogListsTheScanFillsTheBoxShowsThePasswordAndScansFiveSeconds() {
        View dialog = open(R.id.btnWifi, "WifiDialog");
        EditText ssid = dialog.findViewById(R.id.etSsid);
        assertEquals("Home", ssid.getText().toString());

        dialog.findViewById(R.id.ivArrow).performClick();
        Controller.settle();
        // The SSID list opens as a popup window whose content is a ListView.
        ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, rows.getChildCount());
        ImageView strong = rows.getChildAt(0).findViewById(R.id.ivWifiSignal);
        ImageView weak = rows.getChildAt(1).findViewById(R.id.ivWifiSignal);
        assertNotEquals(strong.getDrawable().getConstantState(), weak.getDrawable().getConstantState());
        rows.getChildAt(1).performClick();
        assertEquals("Office", ssid.getText().toString());

        EditText pwd = dialog.findViewById(R.id.etPwd);
        // The eye toggles the password field between plain text and hidden text.
        dialog.findViewById(R.id.ivEye).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, pwd.getInputType());
        dialog.findViewById(R.id.ivEye).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());

        FragmentManager fragments = launcher.get().getSupportFragmentManager();
        // Confirm opens the scan dialog, which is still showing at 4.5 s. It must be gone within
        // about 3 s more, polled every 100 ms, and an ok toast then appears.
        dialog.findViewById(R.id.btnConfirm).performClick();
        Controller.settle();
        DialogFragment scan = (DialogFragment) fragments.findFragmentByTag("WifiScanDialog");
        assertTrue(scan.getDialog().isShowing());
        Controller.sleep(4500);
        assertTrue(scan.getDialog().isShowing());
        for (int i = 0; i < 30 && fragments.findFragmentByTag("WifiScanDialog") != null; i++) {
            Controller.sleep(100);
        }
        assertNull(fragments.findFragmentByTag("WifiScanDialog"));
        assertEquals("ok", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.btnCancel).performClick();
        Controller.settle();
        assertNull(fragments.findFragmentByTag("WifiDialog"));
    }

    @Test
    public void closingTheWifiDialogWhileItsScanTimerRunsStopsTheTimerQuietly() {
        // Uncaught exceptions from any thread are collected instead of crashing, so a timer firing
        // after its dialog is gone shows up as an entry.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        View dialog = open(R.id.btnWifi, "WifiDialog");
        dialog.findViewById(R.id.btnConfirm).performClick();
        Controller.settle();
        ((DialogFragment) launcher.get().getSupportFragmentManager().findFragmentByTag("WifiScanDialog")).getDialog().cancel();
        dialog.findViewById(R.id.btnCancel).performClick();
        Controller.settle();
        Controller.sleep(5300);
        // The previous handler is put back before the assertion, so a failure here does not leave
        // the collector installed.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(List.of(), crashes);
    }

    @Test
    public void wifiBoxStaysEmptyWhenNoNetworkIsConnected() {
        // A fresh WifiInfo carries no network, and the box is then left blank.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        View dialog = open(R.id.btnWifi, "WifiDialog");
        assertEquals("", ((EditText) dialog.findViewById(R.id.etSsid)).getText().toString());
    }

    @Test
    public void choosingTheSecondLanguageRecreatesTheLauncherInItAndKeepsIt() {
        MainActivity first = launcher.get();
        View dialog = open(R.id.btnLang, "LangDialog");
        ListView rows = dialog.findViewById(R.id.listView);
        // The first language starts selected, and picking the second moves the radio check.
        assertTrue(((RadioButton) rows.getChildAt(0).findViewById(R.id.rbLang)).isChecked());
        rows.getChildAt(1).performClick();
        Controller.settle();
        assertFalse(((RadioButton) rows.getChildAt(0).findViewById(R.id.rbLang)).isChecked());
        dialog.findViewById(R.id.btn_confirm).performClick();
        Controller.settle();

        // Confirm recreates the launcher, so the controller now holds a new activity that shows
        // the Chinese strings.
        assertNotSame(first, launcher.get());
        assertEquals("扫描", ((Button) launcher.get().findViewById(R.id.btnScan)).getText().toString());
        launcher.pause().stop().destroy();
        // A new launcher under an en-rUS configuration still shows the chosen language, so the
        // choice is stored and applied over the system locale.
        RuntimeEnvironment.setQualifiers("en-rUS");
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("语言", ((Button) restarted.findViewById(R.id.btnLang)).getText().toString());
    }
}
