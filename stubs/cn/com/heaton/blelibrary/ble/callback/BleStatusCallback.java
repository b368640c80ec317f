/*
 * Stand-in for the BLE library's adapter on/off callback (not served by any registry).
 */
package cn.com.heaton.blelibrary.ble.callback;

public interface BleStatusCallback {
    void onBluetoothStatusChanged(boolean isOn);
}
