/*
 * Mutable data record for a group. Only id and type are required, and imgRes defaults to -1.
 */
package com.teltevan.solar.bean

import com.ixmevio.mh.ui.enums.EGroupType

data class GroupKey(var groupId: Long, var groupType: EGroupType, var groupName: String = "",var surfaceNo: String = "",var imgRes: Int = -1,var isSelect: Boolean = false, var isCheck: Boolean = false)
