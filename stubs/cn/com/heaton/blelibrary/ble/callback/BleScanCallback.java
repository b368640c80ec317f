/*
 * Stand-in for the BLE library's scan callback (not served by any registry). The device type T
 * is read from the subclass's type argument, so the stand-in Ble can create the caller's own
 * device class for each result.
 */
package cn.com.heaton.blelibrary.ble.callback;

public abstract class BleScanCallback<T> {

    public abstract void onLeScan(T device, int rssi, byte[] scanRecord);

    /** Called once the scan runs. */
    public void onStart() {
    }

    /** Called once the scan has stopped. */
    public void onStop() {
    }

    /** Called when the adapter refuses to scan. */
    public void onScanFailed(int errorCode) {
    }
}
