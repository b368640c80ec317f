package com.ixmevio.mh.bean

import com.lordetor.rmcontrol.bean.GroupValue
import com.teltevan.solar.bean.GroupKey

/**
 * One stored group: its key and the devices in it.
 */
data class GroupInfo(val groupKey: GroupKey, val groupValueList: ArrayList<GroupValue>)
