/*
 * Pairs a Runnable with a delay in milliseconds, both reassignable.
 */
package com.lordetor.rmcontrol.bean

data class TaskData (var task: Runnable, var delayMs: Long)
