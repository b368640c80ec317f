/*
 * Carries an integer type plus an optional parameter map. The single-value constructors store
 * their argument under "param_value", and stringValue and intValue read it back, returning "" or
 * -1 when the map is null or empty.
 */
package com.lordetor.rmcontrol.event

class OneEvent {
    var type = 0
    var paramMap: Map<String, Any?>? = null
        private set

    constructor(type: Int) {
        this.type = type
        paramMap = null
    }

    constructor(type: Int, text: String) {
        this.type = type
        if (paramMap == null) {
            paramMap = HashMap()
        }
        (paramMap as MutableMap<String, Any?>?)!!["param_value"] = text
    }

    constructor(type: Int, value: Int) {
        this.type = type
        if (paramMap == null) {
            paramMap = HashMap()
        }
        (paramMap as MutableMap<String, Any?>?)!!["param_value"] = value
    }

    constructor(type: Int, paramMap: Map<String, Any?>) {
        this.type = type
        this.paramMap = paramMap
    }

    /**
     * The cast is unchecked. A non-empty map whose "param_value" is missing or is not a String
     * makes this getter throw, and intValue behaves the same way with Int.
     */
    val stringValue: String
        get() = if (paramMap == null || paramMap!!.isEmpty()) {
            ""
        } else {
            paramMap?.get("param_value") as String
        }
    val intValue: Int
        get() = if (paramMap == null || paramMap!!.isEmpty()) {
            -1
        } else {
            paramMap?.get("param_value") as Int
        }

    override fun toString(): String {
        return "OneEvent{" +
                "type=" + type +
                ", paramMap=" + paramMap +
                '}'
    }
}
