package com.ixmevio.mh.ui.enums

/**
 * Maker of the controller's BLE module; key is stored as UuidValue.manufacturer.
 */
enum class EVendor(val key: Int) {
    NORDIC(1),
    WLT(2)
}
