/*
 * Stand-in for the BLE library's model.BleDevice (the library is not served by any registry):
 * a remote device as the stand-in Ble hands it to the callbacks. Written for this project from
 * what BleUtil calls.
 */
package cn.com.heaton.blelibrary.ble.model;

public class BleDevice {
    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;

    private final String bleAddress;
    private String bleName;
    private int connectionState = DISCONNECTED;

    public BleDevice(String bleAddress, String bleName) {
        this.bleAddress = bleAddress;
        this.bleName = bleName;
    }

    public String getBleAddress() {
        return bleAddress;
    }

    public String getBleName() {
        return bleName;
    }

    /** 0 disconnected, 1 connecting, 2 connected. */
    public int getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    public boolean isConnected() {
        return connectionState == CONNECTED;
    }

    public void setConnected(boolean connected) {
        connectionState = connected ? CONNECTED : DISCONNECTED;
    }

    public boolean isConnecting() {
        return connectionState == CONNECTING;
    }
}
