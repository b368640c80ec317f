package com.lordetor.rmcontrol.enums

/**
 * Outcome of a group run for one device, kept in GroupValue.result as its key.
 */
enum class EGroupResult(val key: Int) {
    NONE(0),
    SUCCESS(1)
}
