package com.lordetor.rmcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmevio.mh.ui.utils.UuidUtil;
import com.lordetor.rmcontrol.activity.MainActivity;
import com.lordetor.rmcontrol.activity.RemoteActivity;
import com.lordetor.rmcontrol.tools.Constant;
import com.lordetor.rmcontrol.tools.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.heaton.blelibrary.ble.Ble;

/**
 * The bed's or desk's controller, played through Robolectric's Bluetooth shadows: it advertises,
 * accepts a connection with the Nordic UART service, records every frame written to it and
 * sends notifications. Creating one also clears the app's singletons left by an earlier test.
 */
public final class Controller {
    public static final String ADDRESS = "AA:BB:CC:DD:EE:01";
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final Context context = RuntimeEnvironment.getApplication();
    public final BluetoothAdapter adapter;
    public final BluetoothGattService service;
    public final BluetoothGattCharacteristic notify;
    /** Every frame the app wrote, in order. */
    public final List<byte[]> writes = new CopyOnWriteArrayList<>();
    public BluetoothGatt gatt;
    /** The remote screen openRemote opened, to take it through its lifecycle. */
    public ActivityController<RemoteActivity> screen;
    private String address;

    public Controller() {
        resetSingletons();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        service = new BluetoothGattService(UUID.fromString(Constant.UUID_SERVICE_N1), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(Constant.UUID_CHARACTERISTIC_WRITE_N1),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(UUID.fromString(Constant.UUID_CHARACTERISTIC_READ_N1),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
    }

    /** One advertisement of a named device; group "0001" puts "HJ0001" at record bytes 23..28. */
    public void advertise(String address, String name, String group) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        byte[] record = new byte[62];
        if (group != null) {
            System.arraycopy(("HJ" + group).getBytes(StandardCharsets.US_ASCII), 0, record, 23, 6);
        }
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -40, record);
    }

    /**
     * As a user does it: the launcher scans, the device named name shows up, a tap connects to
     * it; returns the remote screen that opens.
     */
    public RemoteActivity openRemote(String name) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnScan).performClick();
        advertise(ADDRESS, name, "0001");
        settle();
        RecyclerView list = main.findViewById(R.id.rvDevices);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        accept(ADDRESS);
        Intent remote = shadowOf(main).getNextStartedActivity();
        screen = Robolectric.buildActivity(RemoteActivity.class, remote).setup();
        return screen.get();
    }

    /** Answers the app's newest connection to address: services, then the link comes up. */
    public BluetoothGatt accept(String address) {
        return accept(address, service);
    }

    /** As accept(address), offering svc instead (notifications allowed on all its characteristics). */
    public BluetoothGatt accept(String address, BluetoothGattService svc) {
        this.address = address;
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(address)).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(svc);
        for (BluetoothGattCharacteristic ch : svc.getCharacteristics()) {
            shadow.allowCharacteristicNotification(ch);
        }
        shadow.setGattCallback(new Recorder(shadow.getGattCallback()));
        shadow.notifyConnection(address);
        settle();
        return gatt;
    }

    /** A notification from the controller, given as hex. */
    public void send(String hex) {
        notify.setValue(Utils.hexStringToBytes(hex));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        settle();
    }

    public void drop() {
        shadowOf(gatt).notifyDisconnection(address);
        settle();
    }

    /** The frames written so far as lowercase hex. */
    public List<String> hex() {
        List<String> list = new ArrayList<>();
        for (byte[] bytes : writes) {
            list.add(Utils.bytesToHexString(bytes));
        }
        return list;
    }

    /** A button frame 6e 01 channel code with its checksum, as hex. */
    public static String frame(int channel, String code) {
        int c = Integer.parseInt(code, 16);
        return String.format("6e01%02x%02x%02x", channel, c, (0x6e + 1 + channel + c) & 0xff);
    }

    /** Runs what the main thread has due, including posted layout. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets background senders run for ms of real time, then settles the main thread. */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        settle();
    }

    /** The app keeps these for the process; each test starts without them. */
    @SuppressWarnings("rawtypes")
    public static void resetSingletons() {
        try {
            set(Utils.class, null, "sUtils", null);
            set(com.teltevan.solar.utils.BleUtil.class, null, "bleUtil", null);
            UuidUtil.INSTANCE.getCurUuidMap().clear();
            Ble ble = Ble.getInstance();
            ((Map) get(Ble.class, ble, "links")).clear();
            ble.getConnectedDevices().clear();
            set(Ble.class, ble, "scanCallback", null);
            set(Ble.class, ble, "statusReceiver", null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object get(Class<?> type, Object target, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Passes every callback on to the app and keeps a copy of each frame written. */
    private final class Recorder extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Recorder(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            writes.add(characteristic.getValue().clone());
            app.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            app.onCharacteristicChanged(gatt, characteristic);
        }
    }
}
