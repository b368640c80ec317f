/*
 * Runs BleUtil's scan, connect, send, group storage, permission and name filter calls as a caller
 * makes them, with Robolectric's Bluetooth shadows and the test Controller on the device side.
 * setUp turns on the LE feature and location, registers the test on EventBus so each
 * BleStatusEvent's status lands in events, and takes the BleUtil instance; tearDown unregisters
 * it. advertise feeds the scan callback a record with only a complete-name element, found scans
 * and returns the last listed device, and connectGroup scans two devices and connects them as one
 * group. The tests then check the status events in order, the packet sizes in controller.writes,
 * or the bytes last written to each GATT.
 */
package com.teltevan.solar.utils;

import static com.ixmevio.mh.ui.event.BleStatus.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.ixmevio.mh.bean.GroupInfo;
import com.ixmevio.mh.ui.enums.EGroupType;
import com.ixmevio.mh.ui.event.BleStatus;
import com.ixmevio.mh.ui.event.BleStatusEvent;
import com.lordetor.rmcontrol.Controller;
import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.activity.MainActivity;
import com.lordetor.rmcontrol.bean.BleAddressBean;
import com.lordetor.rmcontrol.bean.BleRssiDevice;
import com.lordetor.rmcontrol.bean.GroupValue;
import com.lordetor.rmcontrol.enums.ERxType;
import com.lordetor.rmcontrol.tools.SpDataUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** BleUtil's public calls, made as a caller makes them, with the controller played by the shadows. */
@RunWith(RobolectricTestRunner.class)
public class BleUtilTest {
    private static final String A = Controller.ADDRESS;
    private static final String B = "AA:BB:CC:DD:EE:02";
    private final List<BleStatus> events = new CopyOnWriteArrayList<>();
    private Controller controller;
    private Context context;
    private BleUtil ble;

    @Subscribe
    public void onEvent(BleStatusEvent event) {
        events.add(event.getBleStatus());
    }

    @Before
    public void setUp() {
        controller = new Controller();
        context = controller.context;
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        LocationManager location = context.getSystemService(LocationManager.class);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        EventBus.getDefault().register(this);
        // instance() hands back one shared BleUtil; after Controller.resetSingletons the next call
        // returns a new one, as the storage test checks.
        ble = BleUtil.Companion.instance();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private void startScan() {
        ble.startScan();
        // The scan is polled every 10 ms up to 200 times, about 2 s, since it need not be on when
        // startScan returns.
        for (int i = 0; i < 200 && !ble.isScanning(); i++) {
            Controller.sleep(10);
        }
        assertTrue(ble.isScanning());
    }

    /** One advertisement carrying the complete local name. */
    private void advertise(String address, String name, int rssi) {
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        // One AD element: a length byte counting the type and the name, type 0x09 for the complete
        // local name, then the name; QRRM0001 gives 9, 0x09 and eight ASCII bytes.
        byte[] record = new byte[n.length + 2];
        record[0] = (byte) (n.length + 1);
        record[1] = 0x09;
        System.arraycopy(n, 0, record, 2, n.length);
        // The shadow device carries the same name as the advertisement, and the record goes
        // straight to the callback BleUtil registered on the shadow adapter.
        shadowOf(controller.adapter.getRemoteDevice(address)).setName(name);
        shadowOf(controller.adapter).getSingleLeScanCallback()
                .onLeScan(controller.adapter.getRemoteDevice(address), rssi, record);
    }

    private BleRssiDevice found(String address, String name) {
        startScan();
        advertise(address, name, -40);
        return ble.getBleRssiDeviceList().get(ble.getBleRssiDeviceList().size() - 1);
    }

    /** A service of an unknown vendor; without write when writable is false. */
    private static BluetoothGattService service(String uuid, boolean writable, boolean notifying) {
        // Random characteristic UUIDs leave only the service UUID and the properties for BleUtil
        // to go by.
        BluetoothGattService svc = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        if (writable) {
            svc.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        if (notifying) {
            svc.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        }
        return svc;
    }

    private static GroupValue value(BleRssiDevice device) {
        GroupValue value = new GroupValue();
        value.setBleRssiDevice(device);
        return value;
    }

    private static List<Integer> sizes(List<byte[]> packets) {
        List<Integer> sizes = new ArrayList<>();
        for (byte[] packet : packets) {
            sizes.add(packet.length);
        }
        return sizes;
    }

    private static void idle(long ms) {
        // Advances the paused main looper by ms and runs what falls due; idle(0) runs only what is
        // due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void scanListsAValidNameOnceWithAliasAndPostsInOrder() {
        // The alias is saved before the device is seen and is still attached when it is found.
        ble.saveDeviceAlias(A, "Bedroom");
        startScan();
        // Only the first advertisement posts SCAN_FOUND and only the -50 one posts
        // SCAN_RSSI_CHANGED: the repeat at -40 changes nothing, and B fails the name filter.
        advertise(A, "QRRM0001", -40);
        advertise(A, "QRRM0001", -40);
        advertise(B, "XXXX0001", -40);
        advertise(A, "QRRM0001", -50);
        advertise(A, "QRRM0001", -60); // within 2 s of the last RSSI event
        ble.stopScan();

        assertEquals(asList(SCAN_START, SCAN_FOUND, SCAN_RSSI_CHANGED, SCAN_STOP), events);
        assertEquals(1, ble.getBleRssiDeviceList().size());
        BleRssiDevice device = ble.getBleRssiDeviceList().get(0);
        assertEquals("QRRM0001", device.getBleName());
        assertEquals("Bedroom", device.getDeviceAlias());
        // The RSSI stays at -50, so the -60 reading is dropped, not just left unannounced.
        assertEquals(-50, device.getRssi());
        assertNotNull(device.getScanRecord());
    }

    @Test
    public void connectFindsTheNordicServiceThenDropsAndAPartMissingFails() {
        // The connect call stops the scan: CONNECT_START comes before SCAN_STOP.
        ble.devConnect(found(A, "QRRM0001"));
        controller.accept(A);
        assertEquals(asList(SCAN_START, SCAN_FOUND, CONNECT_START, SCAN_STOP, GATT_CONNECT, GATT_SERVICE_CONNECT, CONNECT_READY), events);
        assertTrue(ble.isDevConncted());

        // 45 bytes go out as 20, 20, 5, spaced in time: idle(0) releases only the first packet and
        // each 150 ms step one more.
        ble.sendSingleData(new byte[45]);
        idle(0);
        assertEquals(asList(20), sizes(controller.writes));
        idle(150);
        idle(150);
        assertEquals(asList(20, 20, 5), sizes(controller.writes));

        events.clear();
        // After the drop the device is reconnected by address and offers the N1 service with a
        // write characteristic but no notify one, which gives GATT_SERVICE_DISCONNECT yet still
        // ends in CONNECT_READY.
        controller.drop();
        ble.connectByBleAddress(A);
        controller.accept(A, service(com.lordetor.rmcontrol.tools.Constant.UUID_SERVICE_N1, true, false));
        assertEquals(asList(GATT_DISCONNECT, CONNECT_START, GATT_CONNECT, GATT_SERVICE_DISCONNECT, CONNECT_READY), events);
    }

    /** Scans A and B and connects both as one group, B offering svcB; returns their links. */
    private List<BluetoothGatt> connectGroup(BluetoothGattService svcB) {
        startScan();
        advertise(A, "QRRM0001", -40);
        advertise(B, "QRRM0002", -40);
        List<BleRssiDevice> found = ble.getBleRssiDeviceList();
        // prepareGroupConnect takes both found devices as one GROUP_MULTIPLE group, and
        // devConnects connects the list getGroupBleRssiDeviceList gives for it.
        ArrayList<GroupValue> values = new ArrayList<>(asList(value(found.get(0)), value(found.get(1))));
        ble.prepareGroupConnect(EGroupType.GROUP_MULTIPLE, 0, values, ERxType.NONE, "", false, null, false);
        ble.devConnects(ble.getGroupBleRssiDeviceList(EGroupType.GROUP_MULTIPLE, values));
        // Waits up to about 2 s for the shadow device B to hold a GATT before A and then B are
        // accepted.
        for (int i = 0; i < 200 && shadowOf(controller.adapter.getRemoteDevice(B)).getBluetoothGatts().isEmpty(); i++) {
            Controller.sleep(10);
        }
        return asList(controller.accept(A), controller.accept(B, svcB));
    }

    @Test
    public void groupSendGoesToConnectedDevicesFlaggedToSend() {
        // B offers an unknown service with a write and a notify characteristic, and both members
        // still report GATT_SERVICE_CONNECT_GROUP.
        List<BluetoothGatt> gatts = connectGroup(service("0000abcd-0000-1000-8000-00805f9b34fb", true, true));
        BluetoothGatt gattA = gatts.get(0);
        BluetoothGatt gattB = gatts.get(1);
        BleRssiDevice b = ble.getBleRssiDeviceList().get(1);
        assertEquals(2, events.stream().filter(e -> e == GATT_SERVICE_CONNECT_GROUP).count());

        byte[] first = {0x6e, 1, 0, 5, 0x74};
        ble.dataSend(first);
        assertArrayEquals(first, shadowOf(gattB).getLatestWrittenBytes());
        // Once B's send flag is cleared, dataSend reaches A only and B's last written bytes stay
        // the first frame; deviceDataSend still writes to B directly.
        assertTrue(ble.updateGroupValueSend(b, false));
        byte[] second = {0x6e, 1, 0, 6, 0x75};
        ble.dataSend(second);
        assertArrayEquals(second, shadowOf(gattA).getLatestWrittenBytes());
        assertArrayEquals(first, shadowOf(gattB).getLatestWrittenBytes());
        ble.deviceDataSend(b, second);
        assertArrayEquals(second, shadowOf(gattB).getLatestWrittenBytes());
    }

    @Test
    public void splitSendsToTwoDevicesEachGetTheWholeData() {
        connectGroup(controller.service);
        ble.sendSingleData(new byte[45]);
        // Each member gets the whole 45 bytes, and the order 20, 20, 20, 20, 5, 5 shows each
        // packet going to both devices before the next one.
        idle(500);
        assertEquals(asList(20, 20, 20, 20, 5, 5), sizes(controller.writes));
    }

    @Test
    public void groupIsStoredReadBackByANewInstanceAndDeleted() {
        BleRssiDevice a = new BleRssiDevice(A, "QRRM0001");
        BleRssiDevice b = new BleRssiDevice(B, "QRRM0002");
        // Everything is written through the first instance: the group, its two values, both
        // interface numbers and a JSON list of BleAddressBean in SpDataUtil.
        long id = ble.addGroupKey(context, "Bedroom", EGroupType.GROUP_MULTIPLE, "qrrm");
        assertTrue(ble.addGroupValueList(context, id, new ArrayList<>(asList(value(a), value(b)))));
        ble.saveSingleInterfaceNo(A, "ygrm");
        ble.saveGroupInterfaceNo(id, "wfrm");
        SpDataUtil.putData(context, SpDataUtil.SECTION_BLE, SpDataUtil.KEY_BLE_ADDRESS,
                new Gson().toJson(asList(new BleAddressBean(A, "aprm"))));

        // A fresh instance reads all of it back, so it lives in storage; B has no address entry
        // and so gets an empty surface number.
        Controller.resetSingletons();
        BleUtil fresh = BleUtil.Companion.instance();
        assertNotSame(ble, fresh);
        assertTrue(fresh.readGroupMap(context));
        GroupInfo info = fresh.readGroupInfo(id);
        assertEquals("Bedroom", info.getGroupKey().getGroupName());
        assertEquals(EGroupType.GROUP_MULTIPLE, info.getGroupKey().getGroupType());
        assertEquals(2, info.getGroupValueList().size());
        assertEquals(B, info.getGroupValueList().get(1).getBleRssiDevice().getBleAddress());
        assertEquals("ygrm", fresh.readSingleSurfaceNo(A));
        assertEquals("wfrm", fresh.readGroupInterfaceNo(id));
        assertEquals("aprm", fresh.getBleAddressSurfaceNo(A));
        assertEquals("", fresh.getBleAddressSurfaceNo(B));

        // Deleting the first value also changes the info already read, which now starts with B;
        // after the key goes too, a newer instance finds no group map and no info for the id.
        assertTrue(fresh.deleteGroupValueList(String.valueOf(id), new ArrayList<>(info.getGroupValueList().subList(0, 1))));
        assertEquals(asList(B), asList(info.getGroupValueList().get(0).getBleRssiDevice().getBleAddress()));
        assertTrue(fresh.deleteGroupKey(info.getGroupKey()));
        Controller.resetSingletons();
        assertFalse(BleUtil.Companion.instance().readGroupMap(context));
        assertNull(BleUtil.Companion.instance().readGroupInfo(id));
    }

    @Test
    public void permissionsAreAskedAndAnsweredWithTheirId() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> answers = new ArrayList<>();
        ble.checkAppPermission(main, 7, (id, granted) -> answers.add(id + " " + granted));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(new HashSet<>(asList(ble.getPermissionArr())), new HashSet<>(asList(request.requestedPermissions)));
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so every permission is
        // granted and id 7 answers true.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);

        ble.reqPermission(main, (id, granted) -> answers.add(id + " " + granted), 8);
        request = shadowOf(main).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // One denial is enough for id 8 to answer false.
        results[0] = PackageManager.PERMISSION_DENIED;
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertEquals(asList("7 true", "8 false"), answers);

        // Without the LE feature a toast shows and the callback never runs, so answers stays at
        // two.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        ble.checkAppPermission(main, 9, (id, granted) -> answers.add(id + " " + granted));
        assertEquals(main.getString(R.string.m_ble_not_supported), ShadowToast.getTextOfLatestToast());
        assertEquals(2, answers.size());
    }

    @Test
    public void filterTakesQrrm209a05AndNamesWithARemoteLayout() {
        // Names starting with QRRM, 209A05 or a remote layout prefix pass; XXXX0001, a
        // three-letter name and null are refused.
        assertTrue(ble.isValidBleName("QRRM0001"));
        assertTrue(ble.isValidBleName("209A0512"));
        assertTrue(ble.isValidBleName("YGRM1234"));
        assertTrue(ble.isValidBleName("BRRM1234")); // a layout alias
        assertFalse(ble.isValidBleName("XXXX0001"));
        assertFalse(ble.isValidBleName("QRR"));
        assertFalse(ble.isValidBleName(null));

        // With the filter off a name that fails the check is listed anyway.
        ble.setDeviceFilter(false);
        startScan();
        advertise(B, "XXXX0001", -40);
        assertEquals(1, ble.getBleRssiDeviceList().size());
    }

    @Test
    public void groupsSkipSameNamesExceptSplitGroupsWhichDriveTheirFirstDevice() throws InterruptedException {
        BleRssiDevice a = new BleRssiDevice(A, "QRRM0001");
        // Names differing only in case count as the same: the multiple group keeps one of the
        // pair, while the split group keeps both.
        BleRssiDevice same = new BleRssiDevice(B, "qrrm0001");
        long multiple = ble.addGroupKey(context, "Both", EGroupType.GROUP_MULTIPLE, "qrrm");
        Thread.sleep(2); // group ids are the creation time in ms
        long split = ble.addGroupKey(context, "Split", EGroupType.GROUP_SPLIT, "qrrm");
        ble.addGroupValueList(context, multiple, new ArrayList<>(asList(value(a), value(same))));
        ble.addGroupValueList(context, split, new ArrayList<>(asList(value(a), value(same))));

        ArrayList<GroupValue> kept = ble.readGroupInfo(multiple).getGroupValueList();
        assertEquals(1, kept.size());
        ArrayList<GroupValue> both = ble.readGroupInfo(split).getGroupValueList();
        assertEquals(2, both.size());
        // For a split group only the first device is driven; a multiple group yields both.
        assertEquals(asList(a), ble.getGroupBleRssiDeviceList(EGroupType.GROUP_SPLIT, both));
        assertEquals(asList(a, same), ble.getGroupBleRssiDeviceList(EGroupType.GROUP_MULTIPLE, both));
        // Id 1 is no creation time of a group made here, so adding to it fails.
        assertFalse(ble.addGroupValueList(context, 1, new ArrayList<>(asList(value(a)))));
    }

    @Test
    public void packetsAre20BytesInOrderAndChecksumsKeepTheLow8Bits() {
        ble.devConnect(found(A, "QRRM0001"));
        controller.accept(A);
        // Byte i holds i, so the first byte of each packet shows its offset: 20 in the second and
        // 40 in the third.
        byte[] data = new byte[41];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        ble.sendSingleData(data);
        // The empty send adds no packet, and exactly 20 bytes make a single packet.
        ble.sendSingleData(new byte[0]);
        idle(500);
        assertEquals(asList(20, 20, 1), sizes(controller.writes));
        assertEquals(40, controller.writes.get(2)[0]);
        assertEquals(20, controller.writes.get(1)[0]);
        assertEquals(1, ble.splitPacketFor20Byte(new byte[20]).size());

        // The last byte becomes the low byte of the sum of the others: 0x6e + 0x01 + 0x00 + 0x85 =
        // 0xf4.
        assertArrayEquals(new byte[]{0x6e, 1, 0, (byte) 0x85, (byte) 0xf4}, ble.getFinalBytes(new byte[]{0x6e, 1, 0, (byte) 0x85, 0}));
        // chkSum reads a hex string and accepts it when the last byte matches that sum; the same
        // frame ending in f5 is refused.
        assertTrue(ble.chkSum("6e010085f4"));
        assertFalse(ble.chkSum("6e010085f5"));
    }
}
