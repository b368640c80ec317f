/*
 * Mutable holder for one connection's state: group and receive types, device and group lists,
 * transmit data, BLE name and address, and status flags.
 */
package com.lordetor.rmcontrol.bean

import com.ixmevio.mh.ui.enums.EGroupType
import com.lordetor.rmcontrol.enums.ERxType

/**
 * The lists are val, but as ArrayLists their contents are changed in place, while deviceIndex
 * starts at -1.
 */
data class LastConnect(
    var groupType: EGroupType = EGroupType.SINGLE,
    var eRxType: ERxType = ERxType.NONE,
    val fragMainList: ArrayList<Int> = arrayListOf(),
    val singleDeviceList: ArrayList<BleRssiDevice> = arrayListOf(),
    val groupValueList: ArrayList<GroupValue> = arrayListOf(),
    var txData: String? = null,
    var deviceIndex: Int = -1,
    var connectBleName: String? = null,
    var bleAddress: String? = null,
    var surfaceNo: String? = null,
    var connectByRssi: Boolean = false,
    var successFilter: Boolean = false,
    var offline: Boolean = false,
    var groupId: Long = 0, //默认是0L
)
