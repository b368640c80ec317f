/*
 * Holds the shared constants: preference key and section names, hex-string prefixes for received
 * frames, fixed byte commands to send, and service and characteristic UUIDs. The UUIDs come in
 * five sets named W1 to W4 and N1, each with a service, a write and a read UUID.
 */
package com.lordetor.rmcontrol.tools

object Constant {

    /**
     * Each KEY_ name is paired with a SECTION_ name of the same stem.
     */
    const val KEY_BOOT = "key_boot"
    const val SECTION_BOOT = "section_boot"
    const val KEY_GROUP_MAP = "key_group_map"
    const val SECTION_GROUP_MAP = "section_group_map"
    const val KEY_GROUP_ID = "key_group_id"
    const val SECTION_GROUP_ID = "section_group_id"

    /**
     * Every RX value in this first group starts with this text, and every RX_NEW value starts with
     * RX_NEW_HEADER. All of them are lowercase hex text, not bytes.
     */
    const val RX_HEADER = "6e"

    const val RX_TABLE_HEIGHT_OLD = "6e08"
    const val RX_TABLE_HEIGHT = "6e90"
    const val RX_TABLE_INIT = "6e94"

    const val RX_TABLE_UNIT = "6e92"
    const val RX_TABLE_ERROR = "6e97"

    const val RX_ALARM_SET_SUCCESS = "6e07010177"
    const val RX_ALARM_CANCEL_SUCCESS = "6e07010278"

    const val RX_AROMA_SET_SUCCESS = "6e1a0002"
    const val RX_AROMA_SET_FALIURE = "6e1a0003"

    const val RX_HAS_ALARM = "6e09010078"
    const val RX_HAS_LED = "6e0e00017d"
    const val RX_HAS_AROMA = "6e1a000189"

    const val RX_LED_ON = "6e0e0003"
    const val RX_LED_OFF = "6e0e0001"

    /**
     * Each TX command is a five-byte array. A val array is still mutable, so writing into one
     * changes that command for every later use.
     */
    val TX_END = byteArrayOf(0x6E.toByte(), 0x01.toByte(), 0x00.toByte(), 0x6E.toByte(), 0xDD.toByte())
    val TX_EXIT_ONE_MIN =  byteArrayOf(0x6E.toByte(), 0x02.toByte(), 0x01.toByte(), 0x00.toByte(), 0x71.toByte())
    val TX_ALARM =  byteArrayOf(0x6E.toByte(), 0x08.toByte(), 0x01.toByte(), 0x01.toByte(), 0x78.toByte())

    val TX_LED = byteArrayOf(0x6E.toByte(), 0x0A.toByte(), 0x00.toByte(), 0x01.toByte(), 0x79.toByte())
    val TX_AROMA = byteArrayOf(0x6E.toByte(), 0x1A.toByte(), 0x00.toByte(), 0x00.toByte(), 0x88.toByte())
    val TX_ALARM_CANCLE1 = byteArrayOf(0x6E.toByte(), 0x05.toByte(), 0x00.toByte(), 0x00.toByte(), 0x73.toByte())
    val TX_ALARM_CANCLE2 = byteArrayOf(0x6E.toByte(), 0x06.toByte(), 0x00.toByte(), 0x00.toByte(), 0x74.toByte())

    const val UUID_SERVICE_W1 = "0000FEE9-0000-1000-8000-00805F9B34FB"
    const val UUID_SERVICE_W2 = "0000FEE9-0000-1000-8000-00805F9B34BB"
    const val UUID_SERVICE_W3 = "0000FFE0-0000-1000-8000-00805F9B34FB"
    const val UUID_SERVICE_W4 = "0000FFF0-0000-1000-8000-00805F9B34FB"
    const val UUID_SERVICE_N1 = "6e400001-b5a3-f393-e0a9-e50e24dcca9e"

    const val UUID_CHARACTERISTIC_WRITE_W1 = "D44BC439-ABFD-45A2-B575-925416129600"
    const val UUID_CHARACTERISTIC_WRITE_W2 = "D44BC439-ABFD-45A2-B575-925416129622"
    const val UUID_CHARACTERISTIC_WRITE_W3 = "0000FFE2-0000-1000-8000-00805F9B34FB"
    const val UUID_CHARACTERISTIC_WRITE_W4 = "0000FFF2-0000-1000-8000-00805F9B34FB"
    const val UUID_CHARACTERISTIC_WRITE_N1 = "6e400002-b5a3-f393-e0a9-e50e24dcca9e"

    const val UUID_CHARACTERISTIC_READ_W1 = "D44BC439-ABFD-45A2-B575-925416129601"
    const val UUID_CHARACTERISTIC_READ_W2 = "D44BC439-ABFD-45A2-B575-925416129611"
    const val UUID_CHARACTERISTIC_READ_W3 = "0000FFE1-0000-1000-8000-00805F9B34FB"
    const val UUID_CHARACTERISTIC_READ_W4 = "0000FFF1-0000-1000-8000-00805F9B34FB"
    const val UUID_CHARACTERISTIC_READ_N1 = "6e400003-b5a3-f393-e0a9-e50e24dcca9e"

    /**
     * Lists the first-generation RX prefixes in an order that differs from their declaration
     * order; for example, RX_LED_OFF comes before RX_LED_ON. Code that scans the list in order
     * meets them in the sequence given here.
     */
    val rxList = arrayListOf(RX_TABLE_HEIGHT,
            RX_TABLE_HEIGHT_OLD,
            RX_TABLE_INIT,
            RX_TABLE_UNIT,
            RX_TABLE_ERROR,
            RX_ALARM_SET_SUCCESS,
            RX_ALARM_CANCEL_SUCCESS,
            RX_LED_OFF,
            RX_LED_ON,
            RX_AROMA_SET_SUCCESS,
            RX_AROMA_SET_FALIURE,
            RX_HAS_ALARM,
            RX_HAS_LED,
            RX_HAS_AROMA)

    const val REQUEST_GPS = 10

    const val RX_NEW_HEADER = "6d"
    /**桌腿使用单位*/
    const val RX_NEW_UBL = "6d0304"
    /**拍照或录像*/
    const val RX_NEW_USB = "6d0307"
    /**高度限制*/
    const val RX_NEW_MOTOR = "6d0601"
    /**闹钟*/
    const val RX_NEW_ALARM = "6d0305"
    /** 桌板初始时高度*/
    const val RX_NEW_INIT = "6d0300"
    /**桌板记忆高度*/
    const val RX_NEW_MEMORY = "6d0302"
    /**按摩功能*/
    const val RX_NEW_MASSAGE = "6d0303"
    /**UCG LED灯*/
    const val RX_NEW_LED = "6d0306"
    /**桌板定时/时间*/
    const val RX_NEW_TIME = "6d03e0"
    /**BLE功耗检测时间*/
    const val RX_NEW_DETECT = "6d03e1"
    /**桌板状态*/
    const val RX_NEW_STATUS = "6d03f0"
    /**桌板查询*/
    const val RX_NEW_QUERY = "6d03f1"

    /**
     * Unlike rxList, this list holds only RX_NEW_INIT. The other RX_NEW values are declared but
     * left out of it.
     */
    val rxNewList = arrayListOf(RX_NEW_INIT)

    @JvmStatic
    val QRRM = "qrrm"
    @JvmStatic
    val F209A05 = "209a05"

}
