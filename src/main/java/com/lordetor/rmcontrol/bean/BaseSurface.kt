/*
 * Open base class whose lateinit funList must be assigned before it is read; all three flags
 * default to false.
 */
package com.lordetor.rmcontrol.bean

open class BaseSurface {
    lateinit var funList: ArrayList<String>
    var hasLed = false
    var hasAroma = false
    var hasVoice = false
    var alarmList: ArrayList<String>? = null
}
