/*
 * Pairs a code with a previous code, which defaults to an empty string.
 */
package com.lordetor.rmcontrol.bean

data class CodeBean(val code: String, var codeOld: String = "")
