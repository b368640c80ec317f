package com.lordetor.rmcontrol.bean

import com.ixmevio.mh.ui.enums.ERange

/**
 * curValue starts at 0 and rangeMap and codeList stay null unless supplied at construction.
 */
data class AreaValue(
    val area: Int,
    val code: String,
    var curValue: Int = 0,
    var rangeMap: Map<ERange, Int>? = null,
    val codeList: ArrayList<CodeBean>? = null
)
