package com.lordetor.rmcontrol.bean

/**
 * A row of the language list: its display name, its language code and whether it is chosen.
 */
data class LangBean(val name: String, val code: String, var checked: Boolean)
