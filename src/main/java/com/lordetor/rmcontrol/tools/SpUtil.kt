/*
 * Wraps one SharedPreferences held in sp, which must be assigned from outside before any call. It
 * provides typed put and get helpers plus routines for token expiry and device reset built on
 * them.
 */
package com.lordetor.rmcontrol.tools

import android.content.SharedPreferences

object SpUtil {

    lateinit var sp: SharedPreferences

    fun put(key: String, value: Any) {
        val editor = sp.edit()
        // An empty key returns before anything is written. Value types other than String, Int,
        // Boolean, Long and Float fall through the when and are silently not stored.
        if (key.isEmpty()) return
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
        }
        editor.apply()
    }

    fun get(key: String, def: Int): Int {
        return sp.getInt(key, def)
    }

    fun get(key: String, def: String = ""): String {
        return sp.getString(key, def)!!
    }

    fun get(key: String, def: Boolean): Boolean {
        return sp.getBoolean(key, def)
    }

    fun get(key: String, def: Long): Long {
        return sp.getLong(key, def)
    }

    fun get(key: String, def: Float): Float {
        return sp.getFloat(key, def)
    }

    fun get(key: String): HashSet<String> {
        return sp.getStringSet(key, HashSet<String>()) as HashSet<String>
    }

    fun isNeedGetToken(): Boolean {
        val tokenTime = SpUtil.get("token_exist_time", (-1).toLong());
        // The token counts as expired when no time is saved (-1), the token is empty, or 3,540,000
        // ms have passed. For example, a token saved at 1,000,000 and checked at 4,540,000 is
        // expired.
        val timeLong = System.currentTimeMillis() - tokenTime
        // token is treated as expired after 59 minutes
        val timeOut: Boolean = tokenTime == (-1).toLong() || SpUtil.get("token_local", "").isEmpty() || timeLong >= 3540000L
        // Clearing the token here makes every later call return true until a new token and time
        // are saved.
        if (timeOut) {
            SpUtil.put("token_local", "")
        }
        return timeOut

    }

    /**
     * Empties both addresses and the token, sets the time to -1 and all four motor flags to true,
     * then applies everything in one edit.
     */
    fun clearDeviceLocalInfo() {
        val edit = SpUtil.sp.edit()
        edit.putString("device_mac", "")//蓝牙mac
        edit.putString("device_wifi_mac", "") //wifi mac
        edit.putLong("token_exist_time", -1)//token_time
        edit.putString("token_local", "")//token_local
        edit.putBoolean("origin_double_mode", true)//是否双电机
        edit.putBoolean("is_double_mode", true)//同步双电机 设置true
        edit.putBoolean("is_left_intervene", true)//左腿是否干预
        edit.putBoolean("is_right_intervene", true)//右腿是否干预
        edit.apply()

    }
}
