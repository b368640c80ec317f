/*
 * Lazily created, synchronized singleton holding the current day report and the selected side,
 * left by default.
 */
package com.ixmevio.mh.cache

import com.lordetor.rmcontrol.bean.DayReportBean

class MGlobal{

    companion object {
        val instance: MGlobal by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            MGlobal()
        }
    }

    var dayReportBean: DayReportBean? = null
    var currLeftSide : Boolean = true//当前侧
}
