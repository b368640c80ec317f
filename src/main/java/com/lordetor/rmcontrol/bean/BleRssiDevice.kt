package com.lordetor.rmcontrol.bean

import cn.com.heaton.blelibrary.ble.model.BleDevice
import cn.com.heaton.blelibrary.ble.model.ScanRecord

/**
 * A scanned controller as BleUtil keeps it: the library's device plus the signal, the parsed
 * advertisement, the user's alias and the flags of a group run. isSend starts true, so a new
 * device receives what is sent until it is switched off. The scan record is not stored.
 */
class BleRssiDevice(address: String, name: String?) : BleDevice(address, name) {
    var rssi: Int = 0
    var rssiUpdateTime: Long = 0
    @Transient
    var scanRecord: ScanRecord? = null
    var deviceAlias: String? = null
    var isActiveDisconnected: Boolean = false
    var isSelect: Boolean = false
    var isSend: Boolean = true
}
