package com.ixmevio.mh.ui.enums

/**
 * How devices are driven: one device, a group that sends to one or many at once, a split group
 * that drives only its first device, or the test bench. Picks the event family BleUtil posts.
 */
enum class EGroupType {
    SINGLE,
    GROUP_SINGLE,
    GROUP_MULTIPLE,
    GROUP_SPLIT,
    TEST
}
