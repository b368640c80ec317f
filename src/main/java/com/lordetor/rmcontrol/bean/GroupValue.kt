/*
 * Mutable per-entry group state that starts unselected, with isSend true, imgRes at -1, no device
 * and the result set to the EGroupResult.NONE key.
 */
package com.lordetor.rmcontrol.bean

import com.lordetor.rmcontrol.enums.EGroupResult

data class GroupValue(
    var groupId: Long = 0L,
    var childName: String = "",
    var bleRssiDevice: BleRssiDevice? = null,
    var imgRes: Int = -1,
    var isSelect: Boolean = false,
    var isSend: Boolean = true,
    var result: Int = EGroupResult.NONE.key,
    var resultData: String? = null
)
