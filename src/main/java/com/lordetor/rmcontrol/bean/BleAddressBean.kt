package com.lordetor.rmcontrol.bean

/**
 * A device address with the interface number chosen for it.
 */
data class BleAddressBean(val bleAddress: String, val surfaceNo: String)
