package com.lordetor.rmcontrol.enums

/**
 * Server regions, stored by name under "server". The keys are placeholders, like Const's: the
 * real ones are issued per deployment and never kept in the source.
 */
enum class ServerEnum(val accessKey: String, val sercetKey: String) {
    CHINA("YOUR_CHINA_ACCESS_KEY", "YOUR_CHINA_SECRET_KEY"),
    AMERICA("YOUR_AMERICA_ACCESS_KEY", "YOUR_AMERICA_SECRET_KEY"),
    GERMANY("YOUR_GERMANY_ACCESS_KEY", "YOUR_GERMANY_SECRET_KEY")
}
