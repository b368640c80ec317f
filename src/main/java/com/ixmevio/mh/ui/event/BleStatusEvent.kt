/*
 * Event carrying a BLE status, plus an optional device and protocol data, both null by default.
 */
package com.ixmevio.mh.ui.event

import cn.com.heaton.blelibrary.ble.model.BleDevice

data class BleStatusEvent(val bleStatus: BleStatus,//蓝牙返回状态
                          var bleDevice: BleDevice? = null,//蓝牙设备连接成功返回设备
                          var data: String? = null)//数据协议
