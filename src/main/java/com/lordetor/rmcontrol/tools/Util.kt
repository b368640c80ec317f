/*
 * Holds Android helper functions in a companion object: unit conversion, app version lookup,
 * keyboard hiding, screen size, locale and timestamp formatting. The only shared state is the
 * sound pool and the ID of the sound loaded into it, so initSound must run before playSound does
 * anything. taskRun passes a list of tasks to a background thread that runs them in order and
 * waits after each one.
 */
package com.lordetor.rmcontrol.tools

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.media.SoundPool
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.lordetor.rmcontrol.AppContext
import com.lordetor.rmcontrol.R
import com.lordetor.rmcontrol.bean.TaskData
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit

class Util {
    companion object {
        /**
         * Set by initSound and read by playSound; while it is still 0, no sound has been loaded.
         */
        private var soundID = 0
        private var soundPool: SoundPool? = null
        /**
         * Multiplies by the screen density and rounds to the nearest pixel. For example, at
         * density 1.5, 15 dip gives 22.5 + 0.5 = 23 px.
         */
        fun dip2px(context: Context, dipValue: Float): Int {
            val scale = context.resources.displayMetrics.density
            return (dipValue * scale + 0.5f).toInt()
        }

        val versionName: String?
            get() {
                return try {
                    val packageManager: PackageManager = AppContext.instance().packageManager
                    val packageInfo =
                        packageManager.getPackageInfo(AppContext.instance().packageName, 0)
                    packageInfo.versionName
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }

        /**
         * Returns 0 if the package lookup fails. On Android P and later, the long version code is
         * cut down to an Int.
         */
        val versionCode: Int
            get() {
                return try {
                    val packageManager: PackageManager = AppContext.instance().packageManager
                    val packageInfo =
                        packageManager.getPackageInfo(AppContext.instance().packageName, 0)
                    // versionCode is deprecated from API 28, so newer systems read longVersionCode
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode.toInt() else packageInfo.versionCode
                } catch (e: Exception) {
                    e.printStackTrace()
                    0
                }
            }

        fun getPackageName(context: Context): String? {
            try {
                val pm = context.packageManager
                val pi = pm.getPackageInfo(context.packageName, 0)
                return pi.packageName
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Turns the view off at once and back on after delayMs, so repeated taps in that window
         * are ignored.
         */
        fun clickItemDelay(view: View, delayMs: Int) {
            view.isEnabled = false
            view.postDelayed({ view.isEnabled = true }, delayMs.toLong())
        }

        fun hideInputKeyboard(activity: Activity) {
            val imm =
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            // Uses the decor view's window token so the keyboard is hidden whichever view has
            // focus.
            imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
        }

        /**
         * Calling this again replaces the pool and reloads the click sound.
         */
        fun initSound() {
            soundPool = SoundPool.Builder().build()
            soundPool?.let {
                soundID = it.load(AppContext.instance(), R.raw.click, 1)
            }
        }

        fun playSound() {
            // Does nothing until initSound has created the pool.
            soundPool?.let {
                // Left volume 0.1, right volume 0.5, priority 0, no loop, normal playback rate.
                it.play(soundID, 0.1f, 0.5f, 0, 0, 1f)
            }
        }

        fun shake(context: Context, ms: Long) {
        }

        fun getCurLang(context: Context): String {
            val locale = context.applicationContext.resources.configuration.locale
            return locale.language
        }

        @Synchronized
        fun taskRun(taskList: ArrayList<TaskData>) {
            // An empty list returns at once, so no thread is started.
            if (taskList.size == 0) {
                return
            }
            // Tasks run one after another on a single thread. Each task's delayMs sleep comes
            // after it runs, so it holds back the next task.
            Thread {
                for (data in taskList) {
                    data.task.run()
                    TimeUnit.MILLISECONDS.sleep(data.delayMs)
                }
            }.start()
        }

        fun getCurrentTime(): String? {
            val calendar = Calendar.getInstance()
            val year = calendar[Calendar.YEAR]
            // Calendar months count from 0, so 1 is added to give 1 to 12.
            val monthOfYear = calendar[Calendar.MONTH] + 1
            val dayOfMonth = calendar[Calendar.DAY_OF_MONTH]
            val hourOfDay = calendar[Calendar.HOUR_OF_DAY]
            val minute = calendar[Calendar.MINUTE]
            val second = calendar[Calendar.SECOND]
            return "$year-$monthOfYear-$dayOfMonth-$hourOfDay$minute$second"
        }

        fun getScreenWidth(context: Context): Int {
            val windowManager =
                context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val outMetrics = DisplayMetrics()
            // Fills outMetrics with the default display's size in pixels. The same call is used in
            // getScreenHeight.
            windowManager.defaultDisplay.getMetrics(outMetrics)
            return outMetrics.widthPixels
        }

        fun getScreenHeight(context: Context): Int {
            val windowManager =
                context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val outMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(outMetrics)
            return outMetrics.heightPixels
        }
    }
}
