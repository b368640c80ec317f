package com.lordetor.rmcontrol.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;

import com.ixmevio.mh.ui.utils.UuidUtil;
import com.lordetor.rmcontrol.AppJava;
import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.activity.RemoteActivity;
import com.lordetor.rmcontrol.adapter.ListViewAdapter;
import com.lordetor.rmcontrol.base.BaseReclerViewAdapter;
import com.lordetor.rmcontrol.bean.UuidValue;
import com.lordetor.rmcontrol.callback.DataObserver;
import com.lordetor.rmcontrol.callback.DataSubject;
import com.lordetor.rmcontrol.callback.ITableOld;
import com.lordetor.rmcontrol.dialog.LoadingDialog;
import com.lordetor.rmcontrol.view.RichButton;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's Bluetooth centre: scans for controllers, holds the one link, writes command frames
 * and hands every notification to the registered DataObservers as lowercase hex.
 * <p>
 * A command frame is {@code 6E <cmd> <arg> <code> <checksum>}, the checksum being the low 8 bits
 * of the sum of the first four bytes. Button commands go out as {@code 6E 01 <channel> <code>},
 * the channel being {@link #curMode}.
 * <p>
 * Sending modes ({@link #setComMode}): 0 stopped; 1 the code set by {@link #setBytesData} repeats
 * every {@value #SEND_INTERVAL} ms until the mode changes; 2 it repeats for the count time; 3 a
 * memory combination, sent once; -1 a repeat has run out and nothing more is sent. A count time
 * above 0 also ends mode 1 after that many frames.
 */
@SuppressLint("MissingPermission")
@SuppressWarnings("deprecation")
public class Utils implements DataSubject {
    public static final int MODE_DATA = 0;

    private static final long SEND_INTERVAL = 100;
    private static final long PACKET_INTERVAL = 150;
    private static final int PACKET_SIZE = 20;
    private static final int MODE_STOP = 0;
    private static final int MODE_CONTINUE = 1;
    private static final int MODE_LONG = 2;
    private static final int MODE_MEMORY = 3;
    private static final int MODE_DONE = -1;
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static volatile Utils sUtils;

    public BluetoothAdapter bleAdapter;
    public volatile BluetoothGatt bleGatt;
    public ListViewAdapter.BleDevice bleDevice;
    public volatile boolean isConnected;
    public LoadingDialog loadingDialog;
    public List<String> alarmCommandList = new ArrayList<>();
    public String localInterfaceNo = "";
    public String mOriginalInterfaceNo = "";
    /** RF channel (0, 1, 2): the common address code put into every button frame. */
    public int curMode;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<DataObserver> dataObserverList = new CopyOnWriteArrayList<>();
    private volatile String data = "";
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private BaseReclerViewAdapter adapter;
    private int scanMode = MODE_DATA;
    private boolean scanning;
    private boolean openRemote;
    private volatile BluetoothGattCharacteristic writeCharacteristic;

    private final Object sendLock = new Object();
    private int comMode = MODE_STOP;
    private byte[] bytesData;
    private int countTime;
    private int sentCount;
    private Thread sendThread;

    private LiftingLisenter liftingLisenter;
    private ITableOld iTableOld;
    private Boolean oldPack;
    private boolean pressed;
    private boolean loadFinished;

    private Utils(Context context) {
        this.context = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        bleAdapter = manager != null ? manager.getAdapter() : null;
    }

    public static Utils getInstance() {
        if (sUtils == null) {
            synchronized (Utils.class) {
                if (sUtils == null) {
                    sUtils = new Utils(AppJava.getContext());
                }
            }
        }
        return sUtils;
    }

    /** The shared Utils, with this activity as the screen its dialogs and results go to. */
    public static Utils getUtils(Activity activity) {
        Utils utils = getInstance();
        utils.activityRef = new WeakReference<>(activity);
        return utils;
    }

    // ---------------------------------------------------------------- observers

    @Override
    public void addDataObserver(DataObserver observer) {
        dataObserverList.add(observer);
    }

    @Override
    public void notifyDataObserver() {
        for (DataObserver observer : dataObserverList) {
            observer.onUpdate(data);
        }
    }

    @Override
    public void deleteDataObserver(DataObserver observer) {
        dataObserverList.remove(observer);
    }

    public List<DataObserver> getDataObserverList() {
        return dataObserverList;
    }

    // ---------------------------------------------------------------- scan and link

    /** Where scan results go in MODE_DATA. */
    public void setAdapter(BaseReclerViewAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Starts (or stops) the LE scan. In MODE_DATA each controller found is added to the device
     * list; a period above 0 stops the scan after that many milliseconds.
     */
    public void scanLeDevice(boolean enable, int mode, int period) {
        if (!enable) {
            stopScan();
            return;
        }
        if (bleAdapter == null || scanning) {
            return;
        }
        scanMode = mode;
        scanning = bleAdapter.startLeScan(leScanCallback);
        if (scanning && period > 0) {
            mainHandler.postDelayed(this::stopScan, period);
        }
    }

    public void stopScan() {
        if (bleAdapter != null && scanning) {
            bleAdapter.stopLeScan(leScanCallback);
        }
        scanning = false;
    }

    public boolean isScanning() {
        return scanning;
    }

    /** Only devices whose first four name letters have a remote layout are controllers. */
    private final BluetoothAdapter.LeScanCallback leScanCallback = (device, rssi, scanRecord) -> runOnMain(() -> {
        String name = device.getName();
        if (scanMode != MODE_DATA || adapter == null || name == null || remoteLayout(name) == 0) {
            return;
        }
        int count = adapter.getItemCount();
        adapter.addDevice(device, rssi, scanRecord);
        if (adapter.getItemCount() != count) {
            adapter.notifyDataSetChanged();
        }
    });

    /** The interface number of a device name: its first four letters in lower case. */
    public static String interfaceNo(String name) {
        return name == null || name.length() < 4 ? "" : name.substring(0, 4).toLowerCase(Locale.ROOT);
    }

    /** The layout f&lt;number&gt; of the remote for a device name or interface number, 0 if none. */
    public static int remoteLayout(String name) {
        String no = interfaceNo(name);
        if (no.isEmpty()) {
            return 0;
        }
        Context ctx = AppJava.getContext();
        return ctx.getResources().getIdentifier("f" + no, "layout", ctx.getPackageName());
    }

    public boolean getBluetoothStatus() {
        return bleAdapter != null && bleAdapter.isEnabled();
    }

    /**
     * Connects to {@link #bleDevice}; once its services and notifications are set up the remote
     * for its interface number opens.
     */
    public void connect(Activity activity) {
        openRemote = true;
        connectGatt(activity);
    }

    /** Connects the last device again and closes the loading dialog once the link is back. */
    public void reconnection(Activity activity) {
        openRemote = false;
        connectGatt(activity);
    }

    private void connectGatt(Activity activity) {
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        }
        if (bleDevice == null || bleAdapter == null) {
            return;
        }
        stopScan();
        closeGatt();
        localInterfaceNo = interfaceNo(bleDevice.device.getName());
        bleDevice.device.connectGatt(context, false, gattCallback);
    }

    private void closeGatt() {
        BluetoothGatt gatt = bleGatt;
        bleGatt = null;
        isConnected = false;
        writeCharacteristic = null;
        if (gatt != null) {
            gatt.close();
        }
    }

    /** Discovers the services of the link again after the given delay. */
    public void getServices(Activity activity, int time) {
        activityRef = new WeakReference<>(activity);
        mainHandler.postDelayed(() -> {
            BluetoothGatt gatt = bleGatt;
            if (gatt != null) {
                gatt.discoverServices();
            }
        }, time);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                bleGatt = gatt;
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                isConnected = false;
                stopCommand(null);
                if (bleGatt == gatt) {
                    bleGatt = null;
                    writeCharacteristic = null;
                }
                gatt.close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (!takeCharacteristics(gatt)) {
                LogUtil.e("no known service on " + gatt.getDevice().getAddress());
                gatt.disconnect();
                return;
            }
            bleGatt = gatt;
            isConnected = true;
            runOnMain(Utils.this::onLinkReady);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onReceive(characteristic.getValue());
        }
    };

    /** Takes the write and notify characteristics of the first known service and subscribes. */
    private boolean takeCharacteristics(BluetoothGatt gatt) {
        for (Map.Entry<UUID, UuidValue> entry : UuidUtil.INSTANCE.getUuidMap().entrySet()) {
            BluetoothGattService service = gatt.getService(entry.getKey());
            if (service == null) {
                continue;
            }
            BluetoothGattCharacteristic write = service.getCharacteristic(entry.getValue().getCharacteristicWrite());
            BluetoothGattCharacteristic notify = service.getCharacteristic(entry.getValue().getCharacteristicRead());
            if (write == null || notify == null) {
                continue;
            }
            writeCharacteristic = write;
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(CCC_DESCRIPTOR);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
            return true;
        }
        return false;
    }

    private void onLinkReady() {
        hideLoading();
        Activity activity = activityRef.get();
        if (openRemote && activity != null && !activity.isFinishing()) {
            openRemote = false;
            activity.startActivity(new Intent(activity, RemoteActivity.class));
        }
    }

    // ---------------------------------------------------------------- receiving

    private void onReceive(byte[] value) {
        if (value == null) {
            return;
        }
        data = bytesToHexString(value);
        handleTable(data);
        notifyDataObserver();
    }

    public void setLiftingLisenter(LiftingLisenter liftingLisenter) {
        this.liftingLisenter = liftingLisenter;
    }

    public void setITableOld(ITableOld iTableOld) {
        this.iTableOld = iTableOld;
    }

    /** Whether the desk speaks the old protocol; null until its next height frame tells. */
    public void setOldPack(Boolean oldPack) {
        this.oldPack = oldPack;
    }

    /**
     * Desk frames. Heights are height x 10 in two base-100 bytes (72.5 cm = 07 19). The range
     * frame carries the lowest and the highest height in the same form.
     */
    private void handleTable(String hex) {
        LiftingLisenter listener = liftingLisenter;
        if (listener == null || hex.length() < 10) {
            return;
        }
        if (hex.startsWith(Constant.RX_TABLE_HEIGHT) || hex.startsWith(Constant.RX_TABLE_HEIGHT_OLD)) {
            setOld(hex.startsWith(Constant.RX_TABLE_HEIGHT_OLD));
            float height = height(hex, 4);
            listener.setHeight(height, inch(height));
        } else if (hex.startsWith(Constant.RX_TABLE_INIT)) {
            float height = height(hex, 4);
            runOnMain(() -> listener.setInitHeight(height, inch(height)));
        } else if (hex.startsWith(Constant.RX_TABLE_UNIT)) {
            String unit = hex.substring(6, 8);
            runOnMain(() -> listener.setUnit(unit));
        } else if (hex.startsWith(Constant.RX_NEW_MOTOR) && hex.length() >= 14) {
            float min = height(hex, 6);
            float max = height(hex, 10);
            runOnMain(() -> listener.setRange(min, max));
        }
    }

    private void setOld(boolean old) {
        if (oldPack == null || oldPack != old) {
            oldPack = old;
            if (iTableOld != null) {
                iTableOld.setBtnVisible(!old);
            }
        }
    }

    /** The height whose two bytes start at hex character pos. */
    private static float height(String hex, int pos) {
        int high = hexToInt(hex.substring(pos, pos + 2));
        int low = hexToInt(hex.substring(pos + 2, pos + 4));
        return (high * 100 + low) / 10f;
    }

    private float inch(float height) {
        return getFloatNum(height / 2.54f, 1);
    }

    // ---------------------------------------------------------------- sending

    /** Sends 6E, cmd, arg, code and the checksum. */
    public static void sendBytesData(Byte[] data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = data[i];
        }
        getInstance().write(withChecksum(bytes));
    }

    /** The bytes followed by the low 8 bits of their sum. */
    private static byte[] withChecksum(byte... data) {
        byte[] frame = Arrays.copyOf(data, data.length + 1);
        int sum = 0;
        for (byte b : data) {
            sum += b;
        }
        frame[data.length] = (byte) sum;
        return frame;
    }

    /** The button frame for a code: 6E 01 channel code checksum. */
    private byte[] commandFrame(byte code) {
        return withChecksum((byte) 0x6E, (byte) 0x01, (byte) curMode, code);
    }

    /** Writes one packet to the controller; false while there is no link. */
    public boolean write(byte[] bytes) {
        synchronized (this) {
            BluetoothGatt gatt = bleGatt;
            BluetoothGattCharacteristic characteristic = writeCharacteristic;
            if (!isConnected || gatt == null || characteristic == null) {
                return false;
            }
            characteristic.setValue(bytes);
            return gatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * Sends a code as a button with that press status would: once, as a long press, or
     * continuously until {@link #stopCommand}.
     */
    public void sendData(int pressStatus, byte[] code) {
        if (pressStatus == press(R.string.press_continue)) {
            setBytesData(code);
            setComMode(MODE_CONTINUE);
        } else if (pressStatus == press(R.string.press_long)) {
            setBytesData(code);
            setComMode(MODE_LONG);
        } else {
            write(commandFrame(code[0]));
        }
    }

    /**
     * A RichButton's press or release. The button's command may hold a head and a foot code
     * ("4b,4c"); the side chosen last (isHead, true = head) picks one.
     */
    public void combineData(Activity activity, MotionEvent event, RichButton button, int pressStatus,
                            String tagFlag, boolean isHead) {
        String[] codes = button.getCommand().split(",");
        byte[] code = hexStringToBytes(codes[!isHead && codes.length > 1 ? 1 : 0]);
        LogUtil.e("combineData " + tagFlag + " status " + pressStatus + " code " + bytesToHexString(code));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (pressStatus == MODE_MEMORY) {
                setComMode(MODE_MEMORY);
                write(commandFrame(code[0]));
            } else {
                sendData(pressStatus, code);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && pressStatus == press(R.string.press_continue)) {
            stopCommand(activity);
        }
    }

    public void setBytesData(byte[] bytesData) {
        synchronized (sendLock) {
            this.bytesData = bytesData;
        }
    }

    public void setComMode(int mode) {
        synchronized (sendLock) {
            comMode = mode;
            sentCount = 0;
            if ((mode == MODE_CONTINUE || mode == MODE_LONG) && sendThread == null) {
                sendThread = new Thread(this::sendLoop, "rm-send");
                sendThread.start();
            }
        }
    }

    public int getComMode() {
        synchronized (sendLock) {
            return comMode;
        }
    }

    /** The long-press time of the button: how many frames a long press sends. */
    public void setCountTime(int countTime) {
        synchronized (sendLock) {
            this.countTime = countTime;
        }
    }

    /** Stops any repeated sending. */
    public void stopCommand(Activity activity) {
        synchronized (sendLock) {
            comMode = MODE_STOP;
            bytesData = null;
        }
    }

    private void sendLoop() {
        while (true) {
            byte[] code;
            synchronized (sendLock) {
                int limit = comMode == MODE_LONG ? Math.max(countTime, 1) : countTime;
                if (comMode != MODE_CONTINUE && comMode != MODE_LONG) {
                    sendThread = null;
                    return;
                }
                if (limit > 0 && sentCount >= limit) {
                    comMode = MODE_DONE;
                    sendThread = null;
                    return;
                }
                code = bytesData;
                if (code != null) {
                    sentCount++;
                    write(commandFrame(code[0]));
                }
            }
            threadSleep(SEND_INTERVAL);
        }
    }

    /** Writes a long frame in packets of at most 20 bytes, in order, 150 ms apart. */
    public void splitPacketSend(String hex) {
        byte[] data = hexStringToBytes(hex);
        new Thread(() -> {
            for (int i = 0; i < data.length; i += PACKET_SIZE) {
                write(Arrays.copyOfRange(data, i, Math.min(data.length, i + PACKET_SIZE)));
                threadSleep(PACKET_INTERVAL);
            }
        }, "rm-packets").start();
    }

    private int press(int resId) {
        return Integer.parseInt(context.getString(resId));
    }

    // ---------------------------------------------------------------- screens

    public void showLoading(Activity activity, String title) {
        runOnMain(() -> {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            hideLoading();
            loadingDialog = new LoadingDialog(activity, title);
            loadingDialog.show();
        });
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public static void showDialog(Activity activity, String msg) {
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(R.string.f_confirm, null)
                .show();
    }

    /** Shows the remote of another interface number in the open remote screen. */
    public void setFragment(Activity activity, String interfaceNo) {
        if (activity instanceof RemoteActivity) {
            ((RemoteActivity) activity).showRemote(interfaceNo);
        }
    }

    /** Leaves the screen and keeps the link. */
    public void backWithoutDisconnect(Activity activity) {
        activity.finish();
    }

    /** Switches the phone's torch (the first camera's flash). */
    public void setTorch(boolean on) {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = cameraManager.getCameraIdList();
            if (ids.length > 0) {
                cameraManager.setTorchMode(ids[0], on);
            }
        } catch (CameraAccessException | IllegalArgumentException e) {
            LogUtil.e("torch: " + e.getMessage());
        }
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void setLoadFinished(boolean loadFinished) {
        this.loadFinished = loadFinished;
    }

    // ---------------------------------------------------------------- stores

    /** A string stored by saveStringToLocate; the key part may be null. "" when none. */
    public static String readStringFromLocate(String section, String key, String name) {
        return locate(section).getString(key == null ? name : key + "_" + name, "");
    }

    public static void saveStringToLocate(String section, Map<String, String> values) {
        SharedPreferences.Editor editor = locate(section).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    private static SharedPreferences locate(String section) {
        return AppJava.getContext().getSharedPreferences("locate_" + section, Context.MODE_PRIVATE);
    }

    /** The icon the user picked for a device, kept as icon_&lt;address&gt;.png; null if none. */
    public static Bitmap readIcon(String address) {
        File file = new File(AppJava.getContext().getFilesDir(), "icon_" + address.replace(":", "") + ".png");
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public static String getPackageName() {
        return AppJava.getContext().getPackageName();
    }

    // ---------------------------------------------------------------- conversions

    public static byte[] hexStringToBytes(String hex) {
        return ByteUtils.hexStr2Bytes(hex);
    }

    /** Lowercase hex, two digits per byte. */
    public static String bytesToHexString(byte[] bytes) {
        return ByteUtils.bytes2HexStr(bytes).toLowerCase(Locale.ROOT);
    }

    public static int hexToInt(String hex) {
        return ByteUtils.hexToInt(hex);
    }

    /** "484a" gives "HJ". */
    public static String hexToStrAscii(String hex) {
        return new String(hexStringToBytes(hex), StandardCharsets.US_ASCII);
    }

    /** Big-endian: 125 gives {0, 0, 0, 0x7D}. */
    public byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** Rounded half up to the given number of decimals. */
    public float getFloatNum(float value, int scale) {
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }

    public void threadSleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
