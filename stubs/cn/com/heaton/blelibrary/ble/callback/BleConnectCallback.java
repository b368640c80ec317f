/*
 * Stand-in for the BLE library's connect callback (not served by any registry).
 */
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGatt;

public abstract class BleConnectCallback<T> {

    /** The device's connection state changed (see BleDevice: 0, 1, 2). */
    public abstract void onConnectionChanged(T device);

    /** The link could not be made; errorCode is the GATT status. */
    public void onConnectFailed(T device, int errorCode) {
    }

    /** A connect in progress was cancelled. */
    public void onConnectCancel(T device) {
    }

    /** Services are discovered and the link is ready for writes. */
    public void onReady(T device) {
    }

    /** Services are discovered; gatt holds them. */
    public void onServicesDiscovered(T device, BluetoothGatt gatt) {
    }
}
