/*
 * Maps each known BLE service UUID to a vendor key and the write and read characteristic UUIDs
 * used with it, and keeps a mutable table of GattBean entries keyed by BleRssiDevice. Both live on
 * a singleton object, so every caller shares the same instances.
 */
package com.ixmevio.mh.ui.utils

import com.ixmevio.mh.ui.enums.EVendor
import com.lordetor.rmcontrol.bean.BleRssiDevice
import com.lordetor.rmcontrol.bean.GattBean
import com.lordetor.rmcontrol.bean.UuidValue
import java.util.UUID

object UuidUtil {
    // 服务UUID与厂商及读写特征的对应表
    val uuidMap: Map<UUID, UuidValue>

    // 手机绑定的多个蓝牙设备的UUID列表
    val curUuidMap = mutableMapOf<BleRssiDevice, GattBean>()

    /**
     * uuidMap is a read-only val assigned once here, when the object is first accessed. mapOf
     * keeps only the last value for a repeated key, so each service UUID must appear once. Looking
     * up a UUID that is not listed returns null.
     */
    init {
        // key:服务UUID, value:[厂商, write, read]
        uuidMap = mapOf(
            Pair(
                UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"),
                UuidValue(
                    EVendor.NORDIC.key,
                    UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"),
                    UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")
                )
            ),
            Pair(
                UUID.fromString("0000FEE9-0000-1000-8000-00805F9B34FB"),
                UuidValue(
                    EVendor.WLT.key,
                    UUID.fromString("D44BC439-ABFD-45A2-B575-925416129600"),
                    UUID.fromString("D44BC439-ABFD-45A2-B575-925416129601")
                )
            ),
            Pair(
                UUID.fromString("0000FEE9-0000-1000-8000-00805F9B34BB"),
                UuidValue(
                    EVendor.WLT.key,
                    UUID.fromString("D44BC439-ABFD-45A2-B575-925416129622"),
                    UUID.fromString("D44BC439-ABFD-45A2-B575-925416129611")
                )
            ),
            Pair(
                UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB"),
                UuidValue(
                    EVendor.WLT.key,
                    UUID.fromString("0000FFE2-0000-1000-8000-00805F9B34FB"),
                    UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB")
                )
            ),
            Pair(
                UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB"),
                UuidValue(
                    EVendor.WLT.key,
                    UUID.fromString("0000FFF2-0000-1000-8000-00805F9B34FB"),
                    UUID.fromString("0000FFF1-0000-1000-8000-00805F9B34FB")
                )
            ),
        )
    }
}
