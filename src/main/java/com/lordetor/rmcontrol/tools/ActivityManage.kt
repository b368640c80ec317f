/*
 * A process-wide singleton that holds the foreground activity through a weak reference, so it
 * never keeps that activity alive, and shows a loading indicator only on it.
 */
package com.lordetor.rmcontrol.tools

import android.app.Activity
import com.lordetor.rmcontrol.base.BaseActivity
import java.lang.ref.WeakReference

class ActivityManage private constructor() {
    private var currentWeakReference: WeakReference<Activity?>? = null

    fun setCurrentActivity(activity: Activity?) {
        currentWeakReference = WeakReference(activity)
    }

    val currentActivity: Activity?
        get() = currentWeakReference?.get()

    /**
     * Synchronized. The indicator appears only when the given activity equals the current one, and
     * nothing happens once the reference has been cleared.
     */
    @Synchronized
    fun showLoading(activity: BaseActivity, msg: String? = null) {
        val current = currentActivity
        if (current != null && current.equals(activity)) {
            activity.showLoading(msg)
        }
    }

    fun hideLoading(activity: BaseActivity) {
        currentActivity?.equals(activity)
    }

    companion object {
        private val mInstance = ActivityManage()

        fun instance(): ActivityManage {
            return mInstance
        }
    }
}
