package com.lordetor.rmcontrol.enums

/**
 * What answer a group run waits for; NONE waits for none.
 */
enum class ERxType {
    NONE
}
