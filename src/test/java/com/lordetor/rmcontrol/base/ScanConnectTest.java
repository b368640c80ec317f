/*
 * Checks the launcher's Bluetooth scan list, the connection that a tap on a row makes and the
 * remote screen it opens. A Controller stands in for the device: it advertises, accepts
 * connections and sends frames. Each test creates a fresh Controller before building MainActivity,
 * and every test that advertises taps btnScan first so the results reach a running scan.
 * Connection state is read from the Utils singleton, which the connect test also uses to reconnect
 * after a drop.
 */
package com.lordetor.rmcontrol.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordetor.rmcontrol.Controller;
import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.activity.MainActivity;
import com.lordetor.rmcontrol.activity.RemoteActivity;
import com.lordetor.rmcontrol.tools.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Finding a controller on the launcher, connecting to it and hearing it. */
@RunWith(RobolectricTestRunner.class)
public class ScanConnectTest {
    /**
     * A second address, so two different controllers can be listed.
     */
    private static final String OTHER = "AA:BB:CC:DD:EE:02";
    private Controller controller;
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() {
        controller = new Controller();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.rvDevices);
    }

    private View row(int position) {
        // Only called after Controller.settle(); if the row had no bound holder, the call would
        // fail on null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void scanListsControllersThenATapConnectsAndOpensTheRemote() {
        main.findViewById(R.id.btnScan).performClick();
        assertTrue(main.isScanning());
        // The same address advertised twice yields one row, so these three advertisements give two
        // rows.
        controller.advertise(Controller.ADDRESS, "YGRM1234", "0001");
        controller.advertise(Controller.ADDRESS, "YGRM1234", "0001");
        controller.advertise(OTHER, "YGRM5678", null);
        Controller.settle();

        assertEquals(2, list.getAdapter().getItemCount());
        TextView group = row(0).findViewById(R.id.tv_device_group);
        assertEquals("0001", group.getText().toString());
        assertEquals(View.VISIBLE, group.getVisibility());
        assertEquals("YGRM1234", ((TextView) row(0).findViewById(R.id.tv_device_name)).getText().toString());
        // A device advertised without a group keeps its group label gone.
        assertEquals(View.GONE, row(1).findViewById(R.id.tv_device_group).getVisibility());

        // The tap stops the scan; the connection completes only when the controller accepts.
        row(0).performClick();
        assertFalse(main.isScanning());
        controller.accept(Controller.ADDRESS);

        Utils utils = Utils.getInstance();
        assertTrue(utils.isConnected);
        assertEquals(controller.gatt, utils.bleGatt);
        assertEquals("ygrm", utils.localInterfaceNo);
        // The app has written the enable value to the notify characteristic's CCC descriptor, so
        // notifications from the controller reach it.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                controller.notify.getDescriptor(Controller.CCC).getValue());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RemoteActivity.class.getName(), next.getComponent().getClassName());

        RemoteActivity remote = Robolectric.buildActivity(RemoteActivity.class, next).setup().get();
        assertNotNull(remote.findViewById(R.id.btnM1));
        assertFalse(remote.isAlarmClock);
        // Sending this frame from the controller sets the remote's alarm-clock flag, which shows
        // that incoming notifications reach the open screen.
        controller.send("6e09010078");
        assertTrue(remote.isAlarmClock);

        // After a drop, Utils reports disconnected until reconnection is asked for and the
        // controller accepts again.
        controller.drop();
        assertFalse(utils.isConnected);
        utils.reconnection(remote);
        controller.accept(Controller.ADDRESS);
        assertTrue(utils.isConnected);
    }

    @Test
    public void savedNameWinsAndTheGroupNeedsHjAndFourDigits() {
        main.findViewById(R.id.btnScan).performClick();
        java.util.Map<String, String> names = new java.util.HashMap<>();
        // Saved names live in the DEVICE store under the address followed by _NAME.
        names.put(OTHER + "_NAME", "Guest bed");
        Utils.saveStringToLocate("DEVICE", names);
        // The group 12a4 comes back empty while 0042 is kept. Row 0 is the address advertised
        // second, so rows are not in arrival order.
        controller.advertise(OTHER, "YGRM5678", "12a4");
        controller.advertise(Controller.ADDRESS, "YGRM1234", "0042");
        Controller.settle();

        BaseReclerViewAdapter adapter = (BaseReclerViewAdapter) list.getAdapter();
        assertEquals("0042", adapter.getBleDevice(0).device_group);
        assertEquals("", adapter.getBleDevice(1).device_group);
        // The display name prefers the saved one, while getAdName and restoreDisplayName both give
        // the advertised name.
        assertEquals("Guest bed", adapter.getDisplayName(1));
        assertEquals("YGRM5678", adapter.getAdName(1));
        assertEquals("YGRM5678", adapter.restoreDisplayName(1));
    }

    @Test
    public void selectModeChecksOnlyDevicesOfOneKind() {
        main.findViewById(R.id.btnScan).performClick();
        controller.advertise(Controller.ADDRESS, "YGRM1234", "0001");
        // OTHER advertises a WFRM name among YGRM ones. The ten extra YGRM devices let the list
        // scroll to row 12 and back, so the first rows get rebound.
        controller.advertise(OTHER, "WFRM0001", "0002");
        controller.advertise("AA:BB:CC:DD:EE:03", "YGRM9999", "0003");
        for (int i = 10; i < 20; i++) {
            controller.advertise("AA:BB:CC:DD:EE:" + i, "YGRM00" + i, "0009");
        }
        Controller.settle();
        main.findViewById(R.id.btnSelect).performClick();
        Controller.settle();

        // With row 0 checked, the WFRM row at 1 cannot be checked while the YGRM row at 2 can.
        row(0).performClick();
        row(1).performClick();
        row(2).performClick();
        assertTrue(((CheckBox) row(0).findViewById(R.id.cb_select)).isChecked());
        assertFalse(((CheckBox) row(1).findViewById(R.id.cb_select)).isChecked());
        assertTrue(((CheckBox) row(2).findViewById(R.id.cb_select)).isChecked());
        // Scrolling away and back rebinds the rows, so the checks must come from the adapter's
        // state rather than from the old views.
        list.scrollToPosition(12);
        Controller.settle();
        list.scrollToPosition(0);
        Controller.settle();
        assertTrue(((CheckBox) row(0).findViewById(R.id.cb_select)).isChecked());
        assertTrue(((CheckBox) row(2).findViewById(R.id.cb_select)).isChecked());
        assertEquals("YGRM9999", ((BaseReclerViewAdapter) list.getAdapter()).getBleDevice(2).device.getName());
    }

    @Test
    public void scanAsksForPermissionsAndBluetoothFirst() {
        // With BLUETOOTH_SCAN denied, a tap asks for permissions instead of scanning.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        main.findViewById(R.id.btnScan).performClick();
        assertFalse(main.isScanning());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.BLUETOOTH_SCAN));

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        // A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        int[] granted = new int[request.requestedPermissions.length];
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertTrue(main.isScanning());

        // A tap while scanning stops the scan.
        main.findViewById(R.id.btnScan).performClick();
        assertFalse(main.isScanning());
        // With the adapter off, a tap asks the system to enable Bluetooth and does not scan.
        shadowOf(controller.adapter).setEnabled(false);
        main.findViewById(R.id.btnScan).performClick();
        assertFalse(main.isScanning());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }
}
