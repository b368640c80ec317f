/*
 * Holds the app's shared constants: integer event and result codes, string keys, BLE UUID strings
 * and relative report and token paths. It also keeps a mutable server base that the URL getters
 * put in front of those paths. The accessKey and sercetKey getters do not use server. They pick
 * credentials from ServerEnum according to the stored "server" setting. server must be assigned
 * before any URL getter is read.
 */
package com.ixmevio.mh.cache

import com.lordetor.rmcontrol.enums.ServerEnum
import com.lordetor.rmcontrol.tools.SpUtil

object Const {
    const val UPDATE_START = 23
    const val UPDATE_PROGRESS = 24
    const val UPDATE_RESULT = 25
    const val SET_WIFI_EVENT = 21
    const val REAL_TIME_DATA= 17
    const val IS_FIRST_LAUNCHER = "is_first_launcher"

    const val NO_RESULT = -1
    const val CONNECT_DEVICE_SUCCESS = 257
    const val SET_WIFI_SUCCESS = 258
    const val UPDATE_Firmware_SUCCESS = 259
    const val USER_MODE = 36
    const val DEVICE_MAC = "device_mac"
    const val DEVICE_WIFI_MAC = "device_wifi_mac"
    const val TOKEN_LOCAL = "token_local"
    /**
     * Evaluates to 3,540,000 (59 × 60 × 1000). It is an Int product and stays well within Int
     * range.
     */
    const val TOKEN_VALID_TIME = 59 * 60 * 1000
    const val TOKEN_EXIST_TIME = "token_exist_time"

    /**
     * These paths have no leading slash. The getters append them directly to server, so server
     * must supply any separator.
     */
    private const val GET_DAY_REPORT = "report/daily/"
    private const val GET_REPORT_LIST = "report/periodic/"
    private const val GET_TOKEN = "device/token/"
    private const val GET_ADVICE = "report/suggestion/"

    const val REFRESH_DATA = 48
    const val LEFT_INTERVENE = 34
    const val RIGHT_INTERVENE = 35
    const val IS_LEFT_INTERVENE = "is_left_intervene"
    const val IS_RIGHT_INTERVENE = "is_right_intervene"

    const val IS_DOUBLE_MODE = "is_double_mode"
    const val ORIGIN_DOUBLE_MODE = "origin_double_mode"

    const val ON_WIFI_CONNECT = "on_wifi_connect"
    const val ON_WIFI_DROPPED = "on_wifi_dropped"

    const val WRITE_CALLBACK = 32
    const val CONNECT_DEVICE = 22
    const val DISCONNECT_DEVICE = 33
    const val OK_RESULT = 1638
    const val BLUETOOTH_OFF = 18
    const val WIFI_OFF = 19
    const val RECEIVE_CALLBACK = 49
    const val JUMP_MAIN = 20

    // 历史
    const val WEEK_OPERATE = 40
    const val MONTH_OPERATE = 41
    const val DAY_OPERATE = 39
    const val SCAN_WIFI_RESULT = 37
    const val DEVICE_WIFI_OFFLINE = 38
    const val DAY_SWITCH = 50
    const val DEVICE_PREFIX = "HJ_Bed"

    /**
     * These constants are separate from accessKey and sercetKey below, which read ServerEnum
     * instead.
     */
    const val ACCESS_KEY = "YOUR_ACCESS_KEY"
    const val SECRET_KEY = "YOUR_SECRET_KEY"
    /**
     * lateinit with no default, so reading dayReport, reportList, token or advice before assigning
     * it throws UninitializedPropertyAccessException.
     */
    lateinit var server:String

    //Service UUID
    const val SERVICE_UUID = "2320567c-05cf-6eb4-c341-772851827e1b"

    //Character UUID
    const val CHARACTER_UUID = "26f66991-68ee-c2be-444d-b95c3f2dc38a"

    //intent传值
    const val EXTRA_DATA = "extra_data"


    /**
     * Recomputed on every read, so a later change to server takes effect at once.
     */
    val dayReport: String
        get() = server + GET_DAY_REPORT

    val reportList: String
        get() = server + GET_REPORT_LIST

    val token: String
        get() = server + GET_TOKEN

    val advice: String
        get() = server + GET_ADVICE

    /**
     * Selector 1 picks accessKey and selector 2 picks sercetKey in getKey. Each read looks up the
     * stored setting again.
     */
    val accessKey: String
        get() = getKey(1)

    val sercetKey: String
        get() = getKey(2)

    /**
     * Compares the stored "server" value with the names of CHINA, AMERICA and GERMANY, passing
     * CHINA's name as SpUtil's default. An unmatched name, or a selector other than 1 or 2, falls
     * through to the empty string.
     */
    private fun getKey(key:Int):String{
        val serve = SpUtil.get("server",ServerEnum.CHINA.name)
        if (serve == ServerEnum.CHINA.name) {
            if (key == 1) return ServerEnum.CHINA.accessKey
            if (key == 2) return ServerEnum.CHINA.sercetKey
        }else{
            if (serve == ServerEnum.AMERICA.name) {
                if (key == 1) return ServerEnum.AMERICA.accessKey
                if (key == 2) return ServerEnum.AMERICA.sercetKey
            }else{
                if (serve == ServerEnum.GERMANY.name) {
                    if (key == 1) return ServerEnum.GERMANY.accessKey
                    if (key == 2) return ServerEnum.GERMANY.sercetKey
                }
            }
        }
        return ""
    }
}
