package com.lordetor.rmcontrol.bean

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService

/**
 * What service discovery found on one device: the vendor key and the service with its write and
 * notify characteristics. Null until found.
 */
class GattBean {
    var manufacturer: Int = 0
    var service: BluetoothGattService? = null
    var characteristicWrite: BluetoothGattCharacteristic? = null
    var characteristicNotify: BluetoothGattCharacteristic? = null
}
