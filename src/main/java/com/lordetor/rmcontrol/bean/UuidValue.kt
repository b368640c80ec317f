/*
 * Groups a manufacturer number with write and read characteristic UUIDs.
 */
package com.lordetor.rmcontrol.bean

import java.util.UUID

data class UuidValue(
    val manufacturer: Int,
    val characteristicWrite : UUID,
    val characteristicRead : UUID
)
