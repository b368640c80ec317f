package com.lordetor.rmcontrol.bean

/**
 * One function chosen for the alarm, by its command string; stored per device address.
 */
data class AlarmFunBean(val command: String)
