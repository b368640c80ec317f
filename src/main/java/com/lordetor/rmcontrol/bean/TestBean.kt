package com.lordetor.rmcontrol.bean

/**
 * One step of the automatic test loop: a whole command frame in hex, how many seconds it runs
 * and how many seconds the loop rests after it.
 */
data class TestBean(val code: String, val runTime: Long, val restTime: Long)
