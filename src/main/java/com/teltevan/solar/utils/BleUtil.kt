package com.teltevan.solar.utils

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH_ADVERTISE
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import cn.com.heaton.blelibrary.ble.Ble
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback
import cn.com.heaton.blelibrary.ble.callback.BleStatusCallback
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback
import cn.com.heaton.blelibrary.ble.model.BleDevice
import cn.com.heaton.blelibrary.ble.model.ScanRecord
import cn.com.heaton.blelibrary.ble.utils.ThreadUtils
import cn.com.heaton.blelibrary.ble.utils.Utils

import com.teltevan.solar.bean.GroupKey
import com.ixmevio.mh.bean.GroupInfo
import com.ixmevio.mh.ui.enums.EGroupType
import com.ixmevio.mh.ui.event.BleStatus
import com.ixmevio.mh.ui.event.BleStatusEvent
import com.ixmevio.mh.ui.utils.UuidUtil
import com.lx.permission.IPermissionCallback
import com.lordetor.rmcontrol.tools.LogUtil
import com.lx.permission.PermissionManager
import com.lordetor.maxprime.R
import com.lordetor.rmcontrol.AppContext
import com.lordetor.rmcontrol.base.BaseActivity
import com.lordetor.rmcontrol.bean.AreaValue
import com.lordetor.rmcontrol.bean.BaseSurface
import com.lordetor.rmcontrol.bean.BleAddressBean
import com.lordetor.rmcontrol.bean.BleRssiDevice
import com.lordetor.rmcontrol.bean.GattBean
import com.lordetor.rmcontrol.bean.GroupValue
import com.lordetor.rmcontrol.bean.LastConnect
import com.lordetor.rmcontrol.bean.TaskData
import com.lordetor.rmcontrol.enums.EGroupResult
import com.lordetor.rmcontrol.enums.ERxType
import com.lordetor.rmcontrol.tools.ByteUtils
import com.lordetor.rmcontrol.tools.Constant
import com.lordetor.rmcontrol.tools.SpDataUtil
import com.lordetor.rmcontrol.tools.Util

import java.util.LinkedList
import java.util.Locale
import java.util.Queue
import java.util.Timer
import java.util.UUID
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

/**
 * The constructor is private, so callers reach the shared instance through instance() in the
 * companion object.
 */
class BleUtil private constructor() {

    /**
     * Android 12 (S) and above adds the three Bluetooth runtime permissions to the list; older
     * versions request only location, camera and storage. checkAppPermission and reqPermission
     * pass this array to PermissionManager.
     */
    var permissionArr = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            arrayListOf(
                    ACCESS_FINE_LOCATION,
                    CAMERA,
                    READ_EXTERNAL_STORAGE,
                    WRITE_EXTERNAL_STORAGE,
                    WRITE_EXTERNAL_STORAGE,
                    BLUETOOTH_SCAN,
                    BLUETOOTH_ADVERTISE,
                    BLUETOOTH_CONNECT )
        }
        else -> {
            arrayListOf(
                    ACCESS_FINE_LOCATION,
                    CAMERA,
                    READ_EXTERNAL_STORAGE,
                    WRITE_EXTERNAL_STORAGE,
                    WRITE_EXTERNAL_STORAGE,
            )
        }
    }.toTypedArray()

    /**
     * Used by isValidBleName for resource lookups and by every SpDataUtil read and write in this
     * class, so these work without an Activity.
     */
    private val context = AppContext.instance()
    /**
     * Only stopTimer touches timer, and it also resets pressTime to 0.
     */
    private var timer: Timer ?= null
    var pressTime: Long = 0
    /**
     * Holds the byte sum from the most recent getFinalBytes or sendData call; both reset it to 0
     * before summing.
     */
    var totalByte = 0

    /**
     * The context of the current connection. Every connection callback reads groupType to pick the
     * event variant, scanCallback reads connectBleName, and devReconnect and devDisconnectAll use
     * singleDeviceList.
     */
    val lastConnect = LastConnect()
    val groupKey = GroupKey(0, EGroupType.GROUP_SINGLE)
    val groupValueList = arrayListOf<GroupValue>()

    val ble: Ble<BleRssiDevice> = Ble.getInstance<BleRssiDevice>()
    /**
     * Devices found in the current scan, one entry per address. startScan clears it, and it is
     * changed only under ble.locker. SCAN_RSSI_CHANGED events carry an index into this list.
     */
    val bleRssiDeviceList = arrayListOf<BleRssiDevice>()

    val bytes = byteArrayOf(0,0,0,0,0)
    // 是否开启设备过滤
    var isDeviceFilter: Boolean = true

    /**
     * Accepts a name of at least four characters when its first four characters equal
     * Constant.QRRM ignoring case, when it starts with Constant.F209A05 ignoring case, or when a
     * layout resource named "f" plus those four characters in lowercase exists. For example,
     * "AB12xyz" leads to a lookup of layout "fab12".
     */
    @Synchronized
    fun isValidBleName(surfaceNo:String?): Boolean {
        // A null, empty or shorter-than-four name is rejected before substring(0, 4) could throw.
        surfaceNo ?: return false
        if (TextUtils.isEmpty(surfaceNo) || surfaceNo.length < 4) {
            return false
        }

        val substring = surfaceNo.substring(0, 4).lowercase(Locale.ROOT)
        if (substring.equals(Constant.QRRM, true) || surfaceNo.startsWith(Constant.F209A05, true) ) {
            return true
        } else {
            // getIdentifier returns 0 when no resource of that name exists, so a name with no
            // matching layout gives false.
            val resId: Int = context.getResources().getIdentifier("f" + substring, "layout", Util.getPackageName(context))
            return resId > 0

        }
    }

    /**
     * For each report, the device is filtered by name, then an existing entry with the same
     * address has its RSSI refreshed, or else the device is appended as a new entry.
     */
    val scanCallback = object : BleScanCallback<BleRssiDevice>() {
        override
        fun onLeScan(bleDevice: BleRssiDevice, rssi: Int, scanRecord: ByteArray) {
            // With isDeviceFilter off, every advertised device is listed, including those without
            // a valid name.
            if (isDeviceFilter && !isValidBleName(bleDevice.bleName)) {
                return
            }
            // This lock is the same one startScan holds while clearing the list, so a report
            // cannot interleave with the clear.
            synchronized(ble.locker) {
                val listSize = bleRssiDeviceList.size
                for (i in 0 until listSize) {
                    var existingDevice = bleRssiDeviceList.get(i)
                    // 更新 rssi
                    if (TextUtils.equals(existingDevice.bleAddress, bleDevice.getBleAddress())) {
                        //当 RSSI 有变时再更新
                        if (existingDevice.rssi != rssi) {
                            //2秒以上才更新一次 RSSI
                            if (System.currentTimeMillis() - existingDevice.rssiUpdateTime > 2000) {
                                // Example: the last update was at 10000 ms, and a different RSSI
                                // arrives at 11500 ms; 1500 is not over 2000, so the stored RSSI
                                // stays and no event is posted.
                                existingDevice.rssiUpdateTime = System.currentTimeMillis()
                                existingDevice.rssi = rssi
                                // The row index travels as a string in the event, so listeners can
                                // refresh one row instead of the whole list.
                                EventBus.getDefault()
                                        .post(BleStatusEvent(
                                                BleStatus.SCAN_RSSI_CHANGED,
                                                null,
                                                i.toString(),
                                        ))
                            }
                        }
                        // Returning on any address match, whether or not the RSSI changed, keeps
                        // one entry per address.
                        return
                    }
                }
                // A new device gets its parsed scan record and RSSI. Its display alias is the
                // saved alias for its address, or its bleName when readDeviceAlias returns "".
                bleDevice.run {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        this.scanRecord = ScanRecord.parseFromBytes(scanRecord)
                    }
                    this.rssi = rssi
                    val alias = readDeviceAlias(this.bleAddress)
                    this.deviceAlias = if (TextUtils.isEmpty(alias)) bleDevice.bleName else alias
                    bleRssiDeviceList.add(bleDevice)
                }
                if (lastConnect.connectBleName != null && bleDevice.bleName.equals(lastConnect.connectBleName, true)) {
                    // 找到指定名称的设备时清空名称，不发送 SCAN_FOUND
                    lastConnect.connectBleName = null
                } else {
                    EventBus.getDefault().post(BleStatusEvent(BleStatus.SCAN_FOUND))
                }
            }
        }

        override fun onStart() {
            super.onStart()
        }

        // When a target name was still pending (not found during the scan), stopping clears that
        // name silently. SCAN_STOP is posted only when no name was pending.
        override fun onStop() {
            super.onStop()
            lastConnect.connectByRssi = false
            if (lastConnect.connectBleName != null) {
                if (lastConnect.connectBleName != null) {
                    lastConnect.connectBleName = null
                }
            } else {
                EventBus.getDefault().post(BleStatusEvent(BleStatus.SCAN_STOP))
            }
        }

        // The error code goes only to the log; the event carries no code.
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            EventBus.getDefault().post(BleStatusEvent(BleStatus.SCAN_FAILED))
            LogUtil.e("onScanFailed: $errorCode")
        }
    }

    /**
     * Each callback here turns one library event into a BleStatusEvent. SINGLE posts the plain
     * status, GROUP_SINGLE, GROUP_MULTIPLE and GROUP_SPLIT post the _GROUP status, TEST posts the
     * _TEST status, and any other group type posts nothing.
     */
    val iConnectCallback = object : BleConnectCallback<BleRssiDevice>() {
        @Synchronized
        override
        // CONNECTING is only logged. CONNECTED posts without a device. DISCONNECTED attaches the
        // device, so listeners can tell which one of several connections dropped.
        fun onConnectionChanged(device: BleRssiDevice) {
            // 0: 未连接, 1: 连接中, 2: 已连接
            when (device.connectionState) {
                BleDevice.CONNECTING -> {
                    LogUtil.e("连接中")
                }
                BleDevice.CONNECTED -> {
                    when (lastConnect.groupType) {
                        EGroupType.SINGLE -> {
                            EventBus.getDefault().post(BleStatusEvent(BleStatus.GATT_CONNECT))
                        }
                        EGroupType.GROUP_SINGLE,
                        EGroupType.GROUP_MULTIPLE,
                        EGroupType.GROUP_SPLIT-> {
                            EventBus.getDefault().post(BleStatusEvent(BleStatus.GATT_CONNECT_GROUP))
                        }
                        EGroupType.TEST -> {
                            EventBus.getDefault().post(BleStatusEvent(BleStatus.GATT_CONNECT_TEST))
                        }
                        else -> {}
                    }
                    LogUtil.e("已连接")
                }
                BleDevice.DISCONNECTED -> {
                    when (lastConnect.groupType) {
                        EGroupType.SINGLE -> {
                            EventBus.getDefault().post(BleStatusEvent(BleStatus.GATT_DISCONNECT, device))
                        }
                        EGroupType.GROUP_SINGLE,
                        EGroupType.GROUP_MULTIPLE,
                        EGroupType.GROUP_SPLIT-> {
                            EventBus.getDefault().post(BleStatusEvent(BleStatus.GATT_DISCONNECT_GROUP, device))
                        }
                        EGroupType.TEST -> {
                            EventBus.getDefault().post(BleStatusEvent(BleStatus.GATT_DISCONNECT_TEST, device))
                        }
                        else -> {}
                    }
                    LogUtil.e("未连接")
                }
            }
        }

        override fun onReady(device: BleRssiDevice?) {
            when (lastConnect.groupType) {
                EGroupType.SINGLE -> {
                    EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_READY, device))
                }
                EGroupType.GROUP_SINGLE,
                EGroupType.GROUP_MULTIPLE,
                EGroupType.GROUP_SPLIT-> {
                    EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_READY_GROUP, device))
                }
                EGroupType.TEST -> {
                    EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_READY_TEST, device))
                }
                else -> {}
            }
        }

        // errorCode is not passed on; listeners get only the device, which may be null.
        override fun onConnectFailed(device: BleRssiDevice?, errorCode: Int) {
            when(lastConnect.groupType) {
                EGroupType.SINGLE -> {
                    EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_FAILED, device))
                }
                EGroupType.GROUP_SINGLE,
                EGroupType.GROUP_MULTIPLE,
                EGroupType.GROUP_SPLIT-> {
                    EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_FAILED_GROUP, device))
                }
                EGroupType.TEST -> {
                    EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_FAILED_TEST, device))
                }
                else -> {}
            }
        }

        @Synchronized
        override fun onConnectCancel(device: BleRssiDevice) {
            super.onConnectCancel(device)
          when(lastConnect.groupType) {
                EGroupType.SINGLE -> {
                    EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_CANCEL, device))
                }
                EGroupType.GROUP_SINGLE,
                EGroupType.GROUP_MULTIPLE,
                EGroupType.GROUP_SPLIT-> {
                    EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_CANCEL_GROUP, device))
                }
              EGroupType.TEST -> {
                  EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_CANCEL_TEST, device))
              }
                else -> {}
            }
        }

        // A new GattBean is put into curUuidMap before the search, so a device whose services do
        // not qualify still has an entry, with null fields.
        @Synchronized
        override fun onServicesDiscovered(device: BleRssiDevice, gatt: BluetoothGatt) {
            super.onServicesDiscovered(device, gatt)
            val gattBean = GattBean()
            UuidUtil.curUuidMap[device] = gattBean
            // First pass: the known services in UuidUtil.uuidMap are tried in map order, and the
            // first one present on the device supplies the manufacturer and the characteristic
            // UUIDs to check.
            for ((serviceUuid, uuidValue) in UuidUtil.uuidMap) {
                val service = gatt.getService(serviceUuid) ?: continue
                gattBean.manufacturer = uuidValue.manufacturer
                gattBean.service = service

                val characteristicWrite = service.getCharacteristic(uuidValue.characteristicWrite)
                // A write characteristic is accepted if it supports write with or without
                // response; notify is accepted for indicate or notify. A missing one qualifies for
                // neither, and the fallback pass below runs.
                val writeProperty = characteristicWrite?.properties ?: 0
                if ((writeProperty and PROPERTY_WRITE_NO_RESPONSE) > 0 || (writeProperty and PROPERTY_WRITE) > 0 ) {
                    gattBean.characteristicWrite = characteristicWrite
                }

                val characteristicNotify = service.getCharacteristic(uuidValue.characteristicRead)
                val notifyProperty = characteristicNotify?.properties ?: 0
                // A qualifying notify characteristic is subscribed at once through
                // setSubscription.
                if (notifyProperty and PROPERTY_INDICATE > 0 || notifyProperty and PROPERTY_NOTIFY > 0) {
                    gattBean.characteristicNotify = characteristicNotify
                    setSubscription(device, service.uuid, characteristicNotify.uuid)
                }
                // Only the first known service found is tried, even when its characteristics did
                // not qualify; in that case the fallback pass below decides.
                break
            }
            gattBean.run {
                // Fallback: service is replaced by the first service whose UUID does not start
                // with either listed prefix, and all of its characteristics are scanned. A
                // characteristic with a write property becomes the write one even if it can also
                // notify, a later match replaces an earlier one, and fields from the first pass
                // change only when this service has a match.
                if (this.service == null || characteristicWrite == null || characteristicNotify == null) {
                    for (serviceItem in gatt.getServices()) {
                        val serviceId = serviceItem.getUuid().toString()
                        // The first eight characters of the UUID string are its leading 32 bits in
                        // hex.
                        val substring = serviceId.substring(0, 8)
                        if (substring == "00001800" || substring == "00001801") {
                            continue
                        }
                        this.service = serviceItem
                        for (characteristicItem in serviceItem.getCharacteristics()) {
                            val property = characteristicItem.getProperties()
                            if (property and BluetoothGattCharacteristic.PROPERTY_WRITE > 0 || property and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE > 0) {
                                characteristicWrite = characteristicItem
                            } else if (property and BluetoothGattCharacteristic.PROPERTY_INDICATE > 0 || property and BluetoothGattCharacteristic.PROPERTY_NOTIFY > 0) {
                                characteristicNotify = characteristicItem
                                setSubscription(device, serviceItem.getUuid(), characteristicItem.getUuid())
                            }
                        }
                        // 只使用第一个非通用服务
                        break
                    }
                }
            }
            // If any of the three is still missing, the *_SERVICE_DISCONNECT status is posted and
            // no library options are changed.
            if (gattBean.service == null || gattBean.characteristicWrite == null || gattBean.characteristicNotify == null ) {
                LogUtil.e("gatt进入了" + device.isActiveDisconnected )
                when(lastConnect.groupType) {
                    EGroupType.SINGLE -> {
                        EventBus.getDefault().post(BleStatusEvent(BleStatus.GATT_SERVICE_DISCONNECT, device))
                    }
                    EGroupType.GROUP_SINGLE,
                    EGroupType.GROUP_MULTIPLE,
                    EGroupType.GROUP_SPLIT-> {
                        EventBus.getDefault().post(BleStatusEvent(BleStatus.GATT_SERVICE_DISCONNECT_GROUP, device))
                    }
                    EGroupType.TEST -> {
                        EventBus.getDefault().post(BleStatusEvent(BleStatus.GATT_SERVICE_DISCONNECT_TEST, device))
                    }
                    else -> {}
                }
            } else {
                // These UUIDs go into the library's shared options, so each device that completes
                // discovery overwrites the values left by the previous one.
                Ble.options().setUuidService(gattBean.service!!.uuid)
                Ble.options().setUuidWriteCha(gattBean.characteristicWrite!!.uuid)
                Ble.options().setUuidNotifyCha(gattBean.characteristicNotify!!.uuid)
                when(lastConnect.groupType) {
                    EGroupType.SINGLE -> {
                        EventBus.getDefault().post(BleStatusEvent(BleStatus.GATT_SERVICE_CONNECT, device))
                    }
                    EGroupType.GROUP_SINGLE,
                    EGroupType.GROUP_MULTIPLE,
                    EGroupType.GROUP_SPLIT -> {
                        EventBus.getDefault().post(BleStatusEvent(BleStatus.GATT_SERVICE_CONNECT_GROUP, device))
                    }
                    EGroupType.TEST -> {
                        EventBus.getDefault().post(BleStatusEvent(BleStatus.GATT_SERVICE_CONNECT_TEST, device))
                    }
                    else -> {}
                }
                // A sound plays only on the success path, after the connect event has been posted.
                Util.playSound()
            }
        }
    }


    /**
     * Write results are not acted on; this callback exists only to satisfy the write calls.
     */
    private val bleWriteCallback = object : BleWriteCallback<BleRssiDevice>() {
        override fun onWriteSuccess(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic?) {
        }
    }
    /**
     * One queue of pending packets per device; splitPacketSend replaces a device's queue, so a
     * new send drops any packets of an earlier send to that device not yet written.
     */
    private val dataInfoQueues = HashMap<BleRssiDevice, Queue<ByteArray>>()
    /**
     * Bound to the main looper, so splitPacketWrite always runs on the UI thread, whichever thread
     * called splitPacketSend.
     */
    private var postHandler = Handler(Looper.getMainLooper())

    /**
     * getSurface appends the lowercased surface number to this prefix to build a class name.
     */
    private val surfacePrefix = "com.ixmevio.mh.ui.surface.F"

    private var isInRangeOfView: Boolean = true

    /**
     * Returning false leaves the touch unconsumed, so the view's own click and press handling
     * still runs after the flag is set on ACTION_DOWN.
     */
    val onTouchListener = object : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    isInRangeOfView = false
                }
            }
            return false
        }
    }


    companion object {

        @Volatile
        private var bleUtil: BleUtil ?= null
        fun instance(): BleUtil {
            if (null == bleUtil) {
                synchronized(this) {
                    if (null == bleUtil) {
                        bleUtil = BleUtil()
                    }
                }
            }
            return bleUtil!!
        }
    }

    /**
     * On Android M and above with GPS off, this stops any running scan, shows a dialog when the
     * context is a BaseActivity, and returns false. The confirm button opens location settings
     * with request code Constant.REQUEST_GPS, so the result returns to that activity. Below M, it
     * returns true without checking.
     */
    fun checkGpsStatus(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utils.isGpsOpen(context)) {
            if (isScanning()) {
                stopScan();
            }
            if (context is BaseActivity) {
                AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.f_prompt))
                        .setMessage(context.getString(R.string.m_turn_on_gps_to_scan_ble))
                        .setPositiveButton(context.getString(R.string.f_confirm), { dialogInterface, i ->
                            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            context.startActivityForResult(intent, Constant.REQUEST_GPS)
                        })
                        .setNegativeButton(context.getString(R.string.f_cancel), null)
                        .create()
                        .show()
            }
            return false
        }
        return true
    }

    /**
     * The checks run in order: BLE support (a toast on failure), then adapter enabled (which may
     * ask the system to enable it), then GPS. The first failure returns false.
     */
    fun checkBleStatus(context: Context): Boolean{
        if (!isSupportBle(context)) {
            if (context is BaseActivity) {
                context.showToast(context.getString(R.string.m_ble_not_supported))
            }
            return false
        }

        if (!isBleEnable()) {
            return false
        }
        return checkGpsStatus(context)
    }

    @Synchronized
    fun saveDeviceAlias(bleAddress: String, deviceAlias: String): Boolean {
        val saveResult = SpDataUtil.putData(
            context,
            SpDataUtil.SECTION_BLE_MODIFY,
            bleAddress,
            deviceAlias
        )
        if (saveResult) {
            return true
        }
        return false
    }

    @Synchronized
    fun readDeviceAlias(bleAddress: String): String {
        return SpDataUtil.getData(
            context,
            SpDataUtil.SECTION_BLE_MODIFY,
            bleAddress,
            ""
        ) as String
    }

    /**
     * The flag is stored on the device before the disconnect starts, so it is already set when the
     * disconnect callback arrives with that device. A device still connecting is cancelled instead
     * of disconnected. The cache refresh follows either way. Nothing happens while Bluetooth is
     * off.
     */
    @Synchronized
    fun devDisconnect(bleDevice: BleRssiDevice, isActiveDisconnected: Boolean = false) {
        LogUtil.e(ble.isBleEnable().toString() + "=连接数量=" + ble.connectedDevices.size + "断开之前")
        if (ble.isBleEnable()) {
            bleDevice.isActiveDisconnected = isActiveDisconnected
            if (bleDevice.isConnecting) {
                ble.cancelConnecting(bleDevice)
            } else {
                ble.disconnect(bleDevice)
            }
            ble.refreshDeviceCache(bleDevice.bleAddress)
        }
    }
    @Synchronized
    fun devDisconnectAll(isActiveDisconnected: Boolean = false) {
        if (ble.isBleEnable()) {
            ble.cancelConnectings(lastConnect.singleDeviceList)
            ble.disconnectAll()
            val connectedDeviceList = arrayListOf<BleRssiDevice>()
            connectedDeviceList.addAll(ble.connectedDevices)
            for (bleDevice in connectedDeviceList) {
                bleDevice.isActiveDisconnected = isActiveDisconnected
                if (bleDevice.isConnecting) {
                    ble.cancelConnecting(bleDevice)
                    ble.refreshDeviceCache(bleDevice.bleAddress)
                   continue
                }
                ble.disconnect(bleDevice)
                ble.refreshDeviceCache(bleDevice.bleAddress)
            }
            ble.connectedDevices.clear()
            UuidUtil.curUuidMap.clear()
        }
    }

    /**
     * The start event goes out first, then the scan stops, then every existing connection is
     * dropped with the active flag. Only then does the new connect begin, so curUuidMap is empty
     * until this device's services are discovered.
     */
    @Synchronized
    fun devConnect(bleDevice: BleRssiDevice) {
        // 1. 连接前先断开所有连接
        // 2. 连接对应的设备
        if (ble.isBleEnable()) {
            when (lastConnect.groupType) {
                EGroupType.SINGLE -> {
                    EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_START))
                }
                EGroupType.GROUP_SINGLE,
                EGroupType.GROUP_MULTIPLE,
                EGroupType.GROUP_SPLIT-> {
                    EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_START_GROUP))
                }
                EGroupType.TEST -> {
                    EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_START_TEST))
                }
                else -> {}
            }
            if (ble.isScanning()) {
                ble.stopScan()
            }
            devDisconnectAll(true)
            ble.connect(bleDevice, iConnectCallback)
        }
    }

    @Synchronized
    fun devConnects(bleDeviceList: ArrayList<BleRssiDevice>) {
        ThreadUtils.submit {
            // 1. 断开所有设备连接
            // 2. 保存设备列表并进行多连接
            if (ble.isBleEnable()) {

                if (ble.isScanning()) {
                    ble.stopScan()
                }
                // 1. 先断开所有连接
                devDisconnectAll(true)
                // 休眠200毫秒后再清空 curUuidMap
                TimeUnit.MILLISECONDS.sleep(200)
                UuidUtil.curUuidMap.clear()
                when (lastConnect.groupType) {
                    EGroupType.SINGLE -> {
                        EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_START))
                    }
                    EGroupType.GROUP_SINGLE,
                    EGroupType.GROUP_MULTIPLE,
                    EGroupType.GROUP_SPLIT-> {
                        EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_START_GROUP))
                    }
                    EGroupType.TEST -> {
                        EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_START_TEST))
                    }
                    else -> {}
                }
                // Each target starts unselected and marked as not connected, and the list becomes
                // lastConnect.singleDeviceList, which devReconnect and devDisconnectAll use later.
                for (item in bleDeviceList) {
                    item.isSelect = false
                    item.isConnected = false
                }
                lastConnect.singleDeviceList.clear()
                lastConnect.singleDeviceList.addAll(bleDeviceList)
                // 2. 进行多连接
                ble.connects(bleDeviceList, iConnectCallback)
            }
        }

    }

    /**
     * 设备重连
     */
    @Synchronized
    fun devReconnect() {
        if (ble.isBleEnable()) {
            if (lastConnect.singleDeviceList.size > 0) {
                // A copy is passed because devConnects clears lastConnect.singleDeviceList before
                // addAll. Passing that same list would empty it before it was re-added, and
                // nothing would connect.
                val bleRssiDeviceList = arrayListOf<BleRssiDevice>()
                bleRssiDeviceList.addAll(lastConnect.singleDeviceList)
                devConnects(bleRssiDeviceList)
            }
        }
    }

    /**
     * Entries with no device are skipped. For GROUP_SPLIT, only the first device is returned:
     * [null, A, B] gives [A] for a split group and [A, B] for any other type.
     */
    fun getGroupBleRssiDeviceList(eGroupType: EGroupType, groupValueList: ArrayList<GroupValue>): ArrayList<BleRssiDevice> {
        val bleRssiDeviceList = arrayListOf<BleRssiDevice>()
        for (groupValueItem in groupValueList) {
            groupValueItem.bleRssiDevice?.let {
                bleRssiDeviceList.add(it)
                if (eGroupType == EGroupType.GROUP_SPLIT) {
                    // 分控只取第一个设备
                    return bleRssiDeviceList
                }
            }
        }
        return  bleRssiDeviceList
    }
    //字符串总和校验
    fun chkSum(buffer: String): Boolean {
        println(buffer.length.toString() + "--")
        var sum = 0
        var pos = 0
        while (pos < buffer.length) {
            if (pos == buffer.length - 2) {
                val computedChecksum = sum % 256
                val checksumHex: String = buffer.substring(pos, pos + 2)
                val receivedChecksum: Int = ByteUtils.hexToInt(checksumHex)
                return computedChecksum == receivedChecksum
            }
            val byteHex: String = buffer.substring(pos, pos + 2)
            val byteValue: Int = ByteUtils.hexToInt(byteHex)
            sum += byteValue
            pos += 2
        }
        return false
    }
    /**
     * Notifications are enabled on the given service and characteristic of this device through the
     * library instance typed to BleDevice. Success and cancellation are only logged.
     */
    fun setSubscription(device: BleRssiDevice,serviceUuid: UUID, characteristicReadUuid: UUID) {
        Ble.getInstance<BleDevice>().enableNotifyByUuid(device, true, serviceUuid, characteristicReadUuid, object : BleNotifyCallback<BleDevice>() {

            override fun onChanged(device: BleDevice?, characteristic: BluetoothGattCharacteristic) {
                val hexValue = ByteUtils.bytes2HexStr(characteristic.value)
                hexValue.lowercase(Locale.ROOT)
            }
            override fun onNotifySuccess(device: BleDevice?) {
                super.onNotifySuccess(device)
                LogUtil.e(device!!.bleName + "=订阅成功")
            }

            override fun onNotifyCanceled(device: BleDevice?) {
                super.onNotifyCanceled(device)
                LogUtil.e("订阅取消")
            }
        })
    }
    /**
     * 并发任务列表，按顺序执行
     */
    @Synchronized
    fun taskRun(taskList: ArrayList<TaskData>) {
        if (taskList.size == 0) {
            return
        }
        val thread = Thread {
            for (index in taskList.indices) {
                taskList[index].run {
                   this.task.run()
                    TimeUnit.MILLISECONDS.sleep(delayMs)
                }
            }
        }
        thread.start()
    }


    /**
     * A null device throws on !!, and a device not marked connected is skipped. Data is written,
     * unsplit, only when the device has an entry in curUuidMap, using that entry's service and
     * write UUIDs.
     */
    fun deviceDataSend(bleRssiDevice: BleRssiDevice?, data: ByteArray) {
        if(!bleRssiDevice!!.isConnected) return

        UuidUtil.curUuidMap[bleRssiDevice]?.run {
            ble.writeByUuid(
                    bleRssiDevice,
                    data,
                    this.service!!.uuid,
                    this.characteristicWrite!!.uuid,
                    bleWriteCallback
            )

        }
    }

    /**
     * Each device in curUuidMap whose isSend flag is true gets its own packet queue through
     * splitPacketSend, after isDevConncted passes.
     */
    fun sendSingleData(data: ByteArray) {
        if (!isDevConncted()) return

        for ((bleDevice, gattBean) in UuidUtil.curUuidMap) {
            if (bleDevice.isSend) {
                splitPacketSend(bleDevice, data)
            }
        }
    }

    /**
     * Empty data is ignored. The device's old queue is cleared and replaced, and the first write
     * is posted to the main thread instead of running on the caller's thread.
     */
    fun splitPacketSend(bleDevice: BleRssiDevice, data: ByteArray) {
        if (data.isEmpty()) return

        dataInfoQueues[bleDevice]?.clear()
        dataInfoQueues[bleDevice] = splitPacketFor20Byte(data)
        postHandler.post(Runnable { splitPacketWrite(bleDevice) })
    }

    /**
     * Each run writes one packet and, while packets remain, schedules itself again txIntervalTime
     * (150 ms) later. A 45-byte payload becomes packets of 20, 20 and 5 bytes, written at about 0,
     * 150 and 300 ms after the first run.
     */
    private fun splitPacketWrite(bleDevice: BleRssiDevice) {
        val dataInfoQueue = dataInfoQueues[bleDevice] ?: return
        if (dataInfoQueue.isEmpty()) return

        if (dataInfoQueue.peek() != null) {
            ble.write(bleDevice, dataInfoQueue.poll(), bleWriteCallback)
        }
        if (dataInfoQueue.peek() != null) {
            postHandler.postDelayed(Runnable { splitPacketWrite(bleDevice) }, txIntervalTime)
        }
    }

    /**
     * The data is cut into consecutive chunks of at most 20 bytes, kept in order: 45 bytes give
     * 20, 20 and 5, and exactly 20 bytes give one packet. Because the loop is do-while, empty data
     * would yield one zero-length packet; splitPacketSend returns before calling this in that
     * case.
     */
    fun splitPacketFor20Byte(data: ByteArray): Queue<ByteArray> {
        val dataInfoQueue: Queue<ByteArray> = LinkedList()

        var index = 0
        do {
            var length = data.size - index
            //传输字节长度

            val tempDataArray = ByteArray(data.size - index) //临时数组
            //临时数组赋值
            System.arraycopy(data, index, tempDataArray, 0, data.size - index)
            val packet: ByteArray
            if (length <= 20) {
                packet = ByteArray(length) //分包数组
                //分包数组赋值
                System.arraycopy(tempDataArray, 0, packet, 0, length)
                index += length
            } else {
                length = 20
                packet = ByteArray(length) //分包数组
                //分包数组赋值
                System.arraycopy(tempDataArray, 0, packet, 0, length)
                index += length
            }
            dataInfoQueue.offer(packet)
        } while (index < data.size)

        return dataInfoQueue
    }

    /**
     * Returns "" when nothing is stored for the address; readGroupInterfaceNo does the same for an
     * unknown group id.
     */
    fun readSingleSurfaceNo(bleAddress: String): String {
        return SpDataUtil.getData(context, SpDataUtil.SECTION_SINGLE_ID, bleAddress, "") as String
    }

    fun readGroupInterfaceNo(groupId: Long): String {
        return SpDataUtil.getData(context, SpDataUtil.SECTION_GROUP_ID, groupId.toString(), "") as String
    }

    fun saveSingleInterfaceNo(bleAddress: String, surfaceNo: String): Boolean {
        return SpDataUtil.putData(context, SpDataUtil.SECTION_SINGLE_ID, bleAddress, surfaceNo)
    }

    fun saveGroupInterfaceNo(groupId: Long, interfaceNo: String): Boolean {
        return SpDataUtil.putData(context, SpDataUtil.SECTION_GROUP_ID, groupId.toString(), interfaceNo)
    }

    /**
     * 通过蓝牙地址 读取自定义的surfaceNo
     */
    fun getBleAddressSurfaceNo(bleAddress: String?): String {
        // Only the first stored BleAddressBean is compared, ignoring case, and its surfaceNo is
        // returned on a match. A null address, a missing or empty list, or a mismatch returns "".
        bleAddress ?: return ""
        SpDataUtil.getListData(context, SpDataUtil.SECTION_BLE , SpDataUtil.KEY_BLE_ADDRESS, BleAddressBean::class.java)?.run {
            if (this.size > 0) {
                if (this.get(0).bleAddress.equals(bleAddress, true)) {
                    return this.get(0).surfaceNo
                }
            }
        }
        return ""
    }

    @Synchronized
    fun updateGroupValueSend(bleRssiDevice: BleRssiDevice, isSend: Boolean): Boolean {
        // The address comparison here is case-sensitive. isSend decides which devices dataSend and
        // sendSingleData write to. The returned value is the result of saving groupMap.
        for ((key, value) in UuidUtil.curUuidMap) {
            if (key.bleAddress.equals(bleRssiDevice.bleAddress)) {
                key.isSend = isSend
            }
        }
        // 组信息保存到到本地
       return SpDataUtil.putHashMapData(context, Constant.SECTION_GROUP_MAP, Constant.KEY_GROUP_MAP, groupMap)
    }

    /**
     * This must run before devConnect or devConnects, because every connection callback reads
     * lastConnect.groupType. Clearing isActiveDisconnected marks the listed devices as not
     * deliberately disconnected.
     */
    fun prepareSingleConnect(
        groupType: EGroupType,
        bleDeviceList: ArrayList<BleRssiDevice>,
        connectName: String ?= null,
        isConnectByRssi: Boolean = false
    ) {
        lastConnect.groupType = groupType
        lastConnect.singleDeviceList.clear()
        lastConnect.singleDeviceList.addAll(bleDeviceList)
        lastConnect.connectBleName = connectName
        lastConnect.connectByRssi = isConnectByRssi
        lastConnect.singleDeviceList.forEach {
            it.isActiveDisconnected = false
        }
        lastConnect.offline = false
    }


    fun preConnectByBleName(connectBleName: String) {

    }

    fun preGroupConnectByBleName(connectBleName: String) {

    }

    fun prepareGroupConnect(
        egroupType: EGroupType,
        groupId: Long = 0,
        groupValueList: ArrayList<GroupValue>,
        eRxType: ERxType = ERxType.NONE,
        txData: String = "",
        isSuccessFilter: Boolean = false,
        connectByName: String ?= null,
        isConnectByRssi: Boolean = false
    ) {
        // CONNECT_START_GROUP is posted whatever egroupType is passed, before lastConnect is
        // updated.
        LogUtil.e("prepareGroupConnect")
        EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_START_GROUP))

        lastConnect.groupType = egroupType
        lastConnect.groupId = groupId
        lastConnect.groupValueList.clear()
        lastConnect.groupValueList.addAll(groupValueList)
        lastConnect.groupValueList.forEach {
            it.bleRssiDevice?.run {
                this.isActiveDisconnected = false
            }
            // With isSuccessFilter, entries already at SUCCESS keep that result and all others go
            // back to NONE. Without it, every result resets to NONE. For example, results SUCCESS
            // and another value become SUCCESS and NONE with the filter, and NONE and NONE without
            // it.
            if (isSuccessFilter) {
                if (it.result != EGroupResult.SUCCESS.key) {
                    it.result = EGroupResult.NONE.key
                }
            } else {
                it.result = EGroupResult.NONE.key
            }

            it.resultData = null

        }
        lastConnect.eRxType = eRxType
        lastConnect.txData = txData
        lastConnect.successFilter = isSuccessFilter
        lastConnect.connectBleName = connectByName
        lastConnect.connectByRssi = isConnectByRssi
        lastConnect.offline = false

    }

    /**
     * 直接通过 bleAddress 连接
     */
    fun connectByBleAddress(bleAddress: String) {
        // This follows the same steps as devConnect, but the library connects by the address
        // stored in lastConnect.bleAddress instead of a scanned device object.
        if (ble.isBleEnable()) {
            when (lastConnect.groupType) {
                EGroupType.SINGLE -> {
                    EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_START))
                }
                EGroupType.GROUP_SINGLE,
                EGroupType.GROUP_MULTIPLE,
                EGroupType.GROUP_SPLIT-> {
                    EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_START_GROUP))
                }
                EGroupType.TEST -> {
                    EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_START_TEST))
                }
                else -> {}
            }
            if (ble.isScanning()) {
                ble.stopScan()
            }
            devDisconnectAll(true)
            lastConnect.bleAddress = bleAddress
            ble.connect(lastConnect.bleAddress, iConnectCallback)
        }
    }

    /**
     * Permissions are requested only after checkBleStatus passes and the adapter reports enabled.
     * callbackId is passed with the callback to PermissionManager. reqPermission below skips both
     * checks.
     */
    fun checkAppPermission(activity: Activity, callbackId:Int, iPermissionCallback: IPermissionCallback) {
        if (!checkBleStatus(activity)) {
            return
        }

        if (ble.isBleEnable()) {
            PermissionManager.getInstance().setIPermissionCallback(iPermissionCallback, callbackId)
            PermissionManager.getInstance().requestPermission(activity, permissionArr)
        }
    }

    fun reqPermission(context: Context, mIPermissionCallback: IPermissionCallback, callbackId: Int) {
        PermissionManager.getInstance().setIPermissionCallback(mIPermissionCallback, callbackId)
        PermissionManager.getInstance().requestPermission(context, permissionArr)
    }

    /**
     * Returns the value of the hex string as a decimal string, or "" for empty input.
     */
    fun hexToStr(hex: String): String {
        if (hex.isNotEmpty()) {
            return ByteUtils.hexToInt(hex).toString()
        }
        return ""
    }

    /**
     * The class name is surfacePrefix plus the lowercased number, so "AB12" loads the class ending
     * in ".Fab12". A missing class, a class that is not a BaseSurface, or a failing constructor
     * all give null.
     */
    @Synchronized
    fun getSurface(surfaceNo: String) : BaseSurface? {
        try {
            return (Class.forName(surfacePrefix + surfaceNo.lowercase(Locale.ROOT)).newInstance()  as BaseSurface)
        } catch (e: Exception) {
            return null
        } catch (e: Throwable) {
            return null
        }
    }

    fun setBleStatusCallback(bleStatusCallback: BleStatusCallback) {
        ble.setBleStatusCallback(bleStatusCallback)
    }

    fun isSupportBle(context: Context): Boolean {
        return  ble.isSupportBle(context)
    }

    fun isScanning(): Boolean {
        return ble.isScanning
    }

    @Synchronized
    fun startScan() {
        // Runs asynchronously, so the list is cleared under ble.locker to avoid racing with
        // scanCallback, and SCAN_START is posted before scanning begins.
        ThreadUtils.asyn {
            synchronized(ble.locker) { bleRssiDeviceList.clear() }
            EventBus.getDefault().post(BleStatusEvent(BleStatus.SCAN_START))
            ble.startScan(scanCallback)
        }
    }

    fun stopScan() {
        ble.stopScan()
    }

    /**
     * When the adapter is off, this returns the result of BluetoothAdapter.enable(); on Android,
     * true from that call means the request was accepted, not that the adapter is already on.
     */
    fun isBleEnable(): Boolean {
      if (!ble.isBleEnable()) {
          return BluetoothAdapter.getDefaultAdapter().enable()
      }
        return  true
    }

    // 设备是否连接
    fun isDevConncted(): Boolean {
        // checkBleStatus runs first and may show the GPS dialog. After that, only the first entry
        // in curUuidMap's iteration order is checked: its isConnected decides the result, and an
        // empty map gives false.
        if (!checkBleStatus(context)) {
            return false
        }
        if (UuidUtil.curUuidMap.size > 0) {
            UuidUtil.curUuidMap.forEach {
                return it.key.isConnected
            }
        }
        return false
    }

    // 初始化蓝牙状态监听
    fun initBleStatus(context: BaseActivity) {
        // Each Bluetooth on or off change reruns the GPS check against this activity, which can
        // show the GPS dialog again.
        setBleStatusCallback { isOn ->
            LogUtil.e("onBluetoothStatusOn: 蓝牙是否打开>>>>:$isOn")
            checkGpsStatus(context)
        }
    }

    @Synchronized
    fun dataSend(data: ByteArray) {
        if (!isDevConncted()) return

        for ((bleRssiDevice, gattBean) in UuidUtil.curUuidMap) {
            if (bleRssiDevice.isSend) {
                ble.writeByUuid(bleRssiDevice, data, gattBean.service!!.uuid, gattBean.characteristicWrite!!.uuid, bleWriteCallback)
            }
        }
    }
    /**
     * 获取最终的字节数组  总和校验值
     * @param bytes
     * @return
     */
    fun getFinalBytes(bytes: ByteArray): ByteArray {
        val lastIndex = bytes.size -1
        totalByte =0
        for (i in 0 until bytes.size) {
            totalByte += bytes[i]
        }
        bytes[lastIndex] = totalByte.toByte()
        return bytes
    }

    private fun stopTimer() {
        timer?.run {
            this.cancel()
        }
        timer = null
        pressTime = 0
    }
    /**
     * The gap in milliseconds between successive packets in splitPacketWrite.
     */
    private val txIntervalTime: Long = 150
    /**
     * msg.what is compared with the integer parsed from the press_once string resource. Only that
     * value sends, and a message with a null obj is ignored.
     */
    val sendHandler : Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            msg.run {
                this.obj?.run {
                    when(msg.what) {
                        context.getString(R.string.press_once).toInt() -> {
                            dataSend(msg.obj as ByteArray)
                        }
                    }
                }
            }
        }
    }

    val frontHandler = Handler(Looper.getMainLooper())

    /**
     * The frame is five bytes: two fixed bytes, a zero, the first byte parsed from code, and a
     * checksum. For code "05", 0x6E + 0x01 + 0x00 + 0x05 = 116, so the last byte is 0x74.
     * handleMessage is called directly, so the send runs at once on the caller's thread and is not
     * queued.
     */
    private fun sendData(pressStatus: String, code: String) {
        val message : Message = Message.obtain()
        message.what = pressStatus.toInt()

        val bytes =   byteArrayOf(0x6E, 0x01, 0x00, ByteUtils.hexStr2Bytes(code)[0], 0)
        totalByte =0
        for (i in 0 until bytes.size) {
            totalByte += bytes[i]
        }
        bytes[4] = totalByte.toByte()
        message.obj = bytes
        sendHandler.handleMessage(message)
    }
    /**
     * Pending handler messages are removed before Constant.TX_END is sent, so no queued press data
     * can follow the end frame.
     */
    private fun dataCancel() {
        sendHandler.removeCallbacksAndMessages(null)
        dataSend(Constant.TX_END)
    }

    /**
     * Screen coordinates are compared with the view's measured size, and edges count as inside.
     * For a view at (100, 200) measuring 50 by 40, the point (150, 240) is inside and (151, 240)
     * is outside.
     */
    fun isOutsideView(view: View, screenX: Int, screenY: Int): Boolean {
        val location = IntArray(2)

        view.getLocationOnScreen(location)
        val x: Int = location.get(0)
        val y: Int = location.get(1)

        val right: Int = x + view.getMeasuredWidth()
        val bottom: Int = y + view.getMeasuredHeight()

        if (screenX < x || screenX > right || screenY < y || screenY > bottom) {
            return true
        }
        return false
    }

    // 递归遍历子 view
    fun traverseView(view: View, list: List<AreaValue>) {
        // The recursion visits every descendant depth-first; a view that is not a ViewGroup ends
        // that branch.
        if (view is ViewGroup) {
            for (i in 0..view.childCount - 1) {
                val child = view.getChildAt(i)
                traverseView(child, list)
            }
        }
    }

    /**
     * In-memory copy of the stored group map, keyed by groupId as a string. Each add or delete
     * below writes the whole map back through SpDataUtil.
     */
    val groupMap : LinkedHashMap<String, GroupInfo> = linkedMapOf()

    /**
     * 获取存储的组信息
     */
    fun readGroupMap(context:Context): Boolean {
        // 初始化组map
        val hashMapData = SpDataUtil.getHashMapData(
            context,
            Constant.SECTION_GROUP_MAP,
            Constant.KEY_GROUP_MAP,
            GroupInfo::class.java
        )
        // Stored entries are merged into any already in memory. The result is true only when the
        // map is non-empty afterwards.
        if (null != hashMapData) {
            groupMap.putAll(hashMapData)
            if (groupMap.size > 0) {
                return true
            }
        }
        return false
    }

    /**
     * 根据 groupId 读取组信息
     */
    fun readGroupInfo(groupId: Long): GroupInfo? {
    // This is a linear search by groupId that returns a new GroupInfo built from the matching key
    // and list, or null when no group matches.
    groupMap.forEach {
        if (it.value.groupKey.groupId == groupId) {
            return GroupInfo(it.value.groupKey, it.value.groupValueList)
        }
    }
        return null
}

    /**
     * 添加组
     */
    fun addGroupKey(context:Context, groupName: String, groupType: EGroupType, surfaceNo: String): Long {
        // The current time in milliseconds is both the group id and its map key, so two groups
        // created in the same millisecond share a key, and the second replaces the first.
        val groupId = System.currentTimeMillis()
        val groupKey = GroupKey(groupId, groupType, groupName, surfaceNo)
        val groupInfo = GroupInfo(groupKey, arrayListOf())

        groupMap.put(groupId.toString(), groupInfo)

        // 组信息保存到到本地
        val putHashMapData = SpDataUtil.putHashMapData(
            context,
            Constant.SECTION_GROUP_MAP,
            Constant.KEY_GROUP_MAP,
            groupMap
        )

        // When the save fails, 0 is returned, yet the group stays in groupMap in memory.
        if (putHashMapData) {
            return groupId
        }
        return 0
    }

    /**
     * 删除某个组信息
     */

    fun deleteGroupKey(groupKey: GroupKey): Boolean {
        // Leaves the loop right after removing, so the iterator is not advanced past the change.
        // A failed save returns false.
        for ((key, value) in groupMap) {
            if (groupKey == value.groupKey) {
                groupMap.remove(key)
                // 组信息保存到到本地
                val putHashMapData = SpDataUtil.putHashMapData(
                    context,
                    Constant.SECTION_GROUP_MAP,
                    Constant.KEY_GROUP_MAP,
                    groupMap
                )
                if (putHashMapData) {
                    return true
                }
                break
            }
        }
        return false
    }

    /**
     * 删除某些组的内容内容
     */
    fun deleteGroupValueList(groupId: String, groupValueList: ArrayList<GroupValue>): Boolean {
        // groupId is parsed with toLong, so a non-numeric string throws NumberFormatException.
        // removeAll matches entries by GroupValue equality. The first group whose save succeeds
        // returns true.
        for ((key, value) in groupMap) {
            if (value.groupKey.groupId == groupId.toLong()) {
                value.groupValueList.removeAll(groupValueList)
                // 组信息保存到到本地
                val putHashMapData = SpDataUtil.putHashMapData(
                    context,
                    Constant.SECTION_GROUP_MAP,
                    Constant.KEY_GROUP_MAP,
                    groupMap
                )
                if (putHashMapData) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 向组添加 GroupValue，非分控组跳过同名设备
     */
    fun addGroupValueList(context:Context, groupId: Long, childGroupValueList: ArrayList<GroupValue>): Boolean {
        for ((key, value) in groupMap) {
            val groupKey = value.groupKey
            val groupValueList = value.groupValueList
            if (groupKey.groupId == groupId) {
                // Non-split groups skip any entry whose device name already appears, ignoring
                // case. The check runs against the growing list, so duplicates inside
                // childGroupValueList are skipped too. An entry with a null name is always added,
                // and split groups accept every entry.
                for (index in 0..childGroupValueList.size - 1) {
                    val bleName = childGroupValueList[index].bleRssiDevice?.bleName
                    if (groupKey.groupType != EGroupType.GROUP_SPLIT) {
                        if (!isContainBleName(bleName, groupValueList)) {
                            groupValueList.add(childGroupValueList[index])
                        }
                    } else {
                        groupValueList.add(childGroupValueList[index])
                    }
                }

                // 组信息保存到到本地
                val putHashMapData = SpDataUtil.putHashMapData(
                    context,
                    Constant.SECTION_GROUP_MAP,
                    Constant.KEY_GROUP_MAP,
                    groupMap
                )

                if (putHashMapData) {
                    return true
                }
            }
        }
        return false
    }
 /**
  * A null name matches nothing. Otherwise, names are compared ignoring case against each entry's
  * device name, and entries without a device never match.
  */
 private fun isContainBleName(bleName: String?, groupValueList: ArrayList<GroupValue>): Boolean {
        bleName?.let {
            groupValueList.forEach {
                if (it.bleRssiDevice?.bleName.equals(bleName, true)) {
                    return true
                }
            }
        }
        return false
 }

}
