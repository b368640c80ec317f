package com.lordetor.rmcontrol

/**
 * The application under the name the Kotlin helpers use; the same object as AppJava.getApp().
 */
object AppContext {
    @JvmStatic
    fun instance(): AppJava = AppJava.getApp()
}
