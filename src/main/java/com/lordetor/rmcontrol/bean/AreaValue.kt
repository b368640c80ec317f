package com.lordetor.rmcontrol.bean

import com.ixmevio.mh.ui.enums.ERange

/**
 * curValue starts at 0 and rangeMap and codeLIst stay null unless supplied at construction.
 */
data class AreaValue(
    val erea: Int,
    val code: String,
    var curValue: Int = 0,
    var rangeMap: Map<ERange, Int>? = null,
    val codeLIst: ArrayList<CodeBean>? = null
)
