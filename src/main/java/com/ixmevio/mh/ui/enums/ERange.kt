package com.ixmevio.mh.ui.enums

/**
 * Keys of an area's value range (AreaValue.rangeMap).
 */
enum class ERange {
    MIN,
    MAX
}
