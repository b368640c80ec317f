/*
 * Stand-in for the BLE library's entry point, cn.com.heaton.blelibrary.ble.Ble, which no registry
 * serves. Written for this project with only the members BleUtil calls; it hands everything on to
 * android.bluetooth (scan through BluetoothAdapter.startLeScan, links through connectGatt).
 * Ble.init(context) must run once at start (AppJava does it).
 */
package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleStatusCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

@SuppressWarnings({"unchecked", "rawtypes", "deprecation", "MissingPermission"})
public final class Ble<T extends BleDevice> {
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final Ble INSTANCE = new Ble();
    private static final Options OPTIONS = new Options();

    private final Object locker = new Object();
    private final List<T> connectedDevices = new ArrayList<>();
    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private Context context;
    private BluetoothAdapter adapter;
    private BleScanCallback<T> scanCallback;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private BroadcastReceiver statusReceiver;

    /** The UUIDs that write(...) uses, set once services are known. */
    public static final class Options {
        private UUID uuidService;
        private UUID uuidWriteCha;
        private UUID uuidNotifyCha;

        public Options setUuidService(UUID uuid) {
            uuidService = uuid;
            return this;
        }

        public Options setUuidWriteCha(UUID uuid) {
            uuidWriteCha = uuid;
            return this;
        }

        public Options setUuidNotifyCha(UUID uuid) {
            uuidNotifyCha = uuid;
            return this;
        }
    }

    /** One GATT link and the callbacks that listen on it. */
    private final class Link extends BluetoothGattCallback {
        final T device;
        final BleConnectCallback<T> connectCallback;
        final Map<UUID, BleNotifyCallback<T>> notifyCallbacks = new ConcurrentHashMap<>();
        BleWriteCallback<T> writeCallback;
        BluetoothGatt gatt;

        Link(T device, BleConnectCallback<T> connectCallback) {
            this.device = device;
            this.connectCallback = connectCallback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                device.setConnectionState(BleDevice.CONNECTED);
                synchronized (locker) {
                    if (!connectedDevices.contains(device)) {
                        connectedDevices.add(device);
                    }
                }
                connectCallback.onConnectionChanged(device);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean wasConnecting = device.isConnecting();
                device.setConnectionState(BleDevice.DISCONNECTED);
                synchronized (locker) {
                    connectedDevices.remove(device);
                }
                links.remove(device.getBleAddress(), this);
                gatt.close();
                if (wasConnecting && status != BluetoothGatt.GATT_SUCCESS) {
                    connectCallback.onConnectFailed(device, status);
                } else {
                    connectCallback.onConnectionChanged(device);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            connectCallback.onServicesDiscovered(device, gatt);
            connectCallback.onReady(device);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BleNotifyCallback<T> callback = notifyCallbacks.get(characteristic.getUuid());
            if (callback != null) {
                callback.onChanged(device, characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && writeCallback != null) {
                writeCallback.onWriteSuccess(device, characteristic);
            }
        }
    }

    private Ble() {
    }

    /** Gives the stand-in the context it connects and listens with. */
    public static void init(Context context) {
        INSTANCE.context = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        INSTANCE.adapter = manager != null ? manager.getAdapter() : null;
    }

    public static <T extends BleDevice> Ble<T> getInstance() {
        return INSTANCE;
    }

    public static Options options() {
        return OPTIONS;
    }

    public Object getLocker() {
        return locker;
    }

    public List<T> getConnectedDevices() {
        return connectedDevices;
    }

    public boolean isSupportBle(Context context) {
        return adapter != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBleEnable() {
        return adapter != null && adapter.isEnabled();
    }

    public boolean isScanning() {
        return scanCallback != null;
    }

    // The scan keeps running until stopScan is called, unlike the library, which stops it by
    // itself once the scan period set in its options has passed.
    public void startScan(BleScanCallback<T> callback) {
        if (adapter == null || scanCallback != null) {
            return;
        }
        BluetoothAdapter.LeScanCallback le = (device, rssi, record) ->
                callback.onLeScan(newDevice(callback, device.getAddress(), device.getName()), rssi, record);
        if (!adapter.startLeScan(le)) {
            callback.onScanFailed(BluetoothAdapter.ERROR);
            return;
        }
        scanCallback = callback;
        leScanCallback = le;
        callback.onStart();
    }

    public void stopScan() {
        BleScanCallback<T> callback = scanCallback;
        if (callback == null) {
            return;
        }
        adapter.stopLeScan(leScanCallback);
        scanCallback = null;
        leScanCallback = null;
        callback.onStop();
    }

    public void connect(T device, BleConnectCallback<T> callback) {
        if (adapter == null || links.containsKey(device.getBleAddress())) {
            return;
        }
        BluetoothDevice remote = adapter.getRemoteDevice(device.getBleAddress());
        Link link = new Link(device, callback);
        links.put(device.getBleAddress(), link);
        device.setConnectionState(BleDevice.CONNECTING);
        callback.onConnectionChanged(device);
        // This makes one connect attempt with no time limit. The library instead applies the
        // connect timeout and the retry count set in its options before it reports a failure.
        link.gatt = remote.connectGatt(context, false, link);
    }

    public void connect(String address, BleConnectCallback<T> callback) {
        if (adapter == null) {
            return;
        }
        connect(newDevice(callback, address, adapter.getRemoteDevice(address).getName()), callback);
    }

    public void connects(List<T> devices, BleConnectCallback<T> callback) {
        for (T device : devices) {
            connect(device, callback);
        }
    }

    public void cancelConnecting(T device) {
        Link link = links.get(device.getBleAddress());
        if (link == null || !device.isConnecting()) {
            return;
        }
        links.remove(device.getBleAddress());
        device.setConnectionState(BleDevice.DISCONNECTED);
        if (link.gatt != null) {
            link.gatt.disconnect();
            link.gatt.close();
        }
        link.connectCallback.onConnectCancel(device);
    }

    public void cancelConnectings(List<T> devices) {
        for (T device : devices) {
            cancelConnecting(device);
        }
    }

    /** Drops the link; the connect callback hears of it through the state change. */
    public void disconnect(T device) {
        Link link = links.get(device.getBleAddress());
        if (link != null && link.gatt != null) {
            link.gatt.disconnect();
        }
    }

    public void disconnectAll() {
        List<T> devices;
        synchronized (locker) {
            devices = new ArrayList<>(connectedDevices);
        }
        for (T device : devices) {
            disconnect(device);
        }
    }

    /**
     * Forgets the link kept for the address, so a connect can start anew at once; its gatt still
     * reports the drop to the connect callback.
     */
    public void refreshDeviceCache(String address) {
        links.remove(address);
    }

    /** Writes through the service and characteristic last set in options(). */
    public boolean write(T device, byte[] data, BleWriteCallback<T> callback) {
        return writeByUuid(device, data, OPTIONS.uuidService, OPTIONS.uuidWriteCha, callback);
    }

    public boolean writeByUuid(T device, byte[] data, UUID serviceUuid, UUID characteristicUuid,
                               BleWriteCallback<T> callback) {
        Link link = links.get(device.getBleAddress());
        BluetoothGattCharacteristic characteristic = characteristic(link, serviceUuid, characteristicUuid);
        if (characteristic == null) {
            return false;
        }
        link.writeCallback = callback;
        characteristic.setValue(data);
        return link.gatt.writeCharacteristic(characteristic);
    }

    public void enableNotifyByUuid(T device, boolean enable, UUID serviceUuid, UUID characteristicUuid,
                                   BleNotifyCallback<T> callback) {
        Link link = links.get(device.getBleAddress());
        BluetoothGattCharacteristic characteristic = characteristic(link, serviceUuid, characteristicUuid);
        if (characteristic == null || !link.gatt.setCharacteristicNotification(characteristic, enable)) {
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR);
        if (descriptor != null) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            link.gatt.writeDescriptor(descriptor);
        }
        if (enable) {
            link.notifyCallbacks.put(characteristicUuid, callback);
            callback.onNotifySuccess(device);
        } else {
            link.notifyCallbacks.remove(characteristicUuid);
            callback.onNotifyCanceled(device);
        }
    }

    /** Tells the callback each time the adapter turns on or off. */
    public void setBleStatusCallback(BleStatusCallback callback) {
        if (statusReceiver != null) {
            context.unregisterReceiver(statusReceiver);
        }
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    callback.onBluetoothStatusChanged(state == BluetoothAdapter.STATE_ON);
                }
            }
        };
        context.registerReceiver(statusReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    private BluetoothGattCharacteristic characteristic(Link link, UUID serviceUuid, UUID characteristicUuid) {
        if (link == null || link.gatt == null || serviceUuid == null || characteristicUuid == null) {
            return null;
        }
        BluetoothGattService service = link.gatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    /**
     * Creates the caller's device class, read from the callback's type argument, with the
     * (address, name) constructor; a plain BleDevice when the type is not known.
     */
    private T newDevice(Object callback, String address, String name) {
        Type type = callback.getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (argument instanceof Class) {
                try {
                    return (T) ((Class<?>) argument).getConstructor(String.class, String.class)
                            .newInstance(address, name);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("no (address, name) constructor on " + argument, e);
                }
            }
        }
        return (T) new BleDevice(address, name);
    }
}
