/*
 * Plays a video full screen in landscape and, as playback reaches certain whole seconds, sends
 * command bytes through Utils.sendData so a connected device follows the video. VideoViewModel
 * owns the MediaPlayer and the LiveData that init observes to drive the progress bar, seek bar,
 * controller panel and play button. A coroutine started in init polls the player's position, moves
 * the seek bar and calls setAction once for each new second it sees. setAction maps fixed seconds
 * to string-resource commands, picking some by whether surfaceNo is "Z2RM", and sends them on a
 * ThreadUtils worker. The back key sends the same end command as seconds 0 and 254.
 */
package com.lordetor.rmcontrol.activity

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.lordetor.rmcontrol.tools.ByteUtils
import cn.com.heaton.blelibrary.ble.utils.ThreadUtils
import com.teltevan.solar.utils.BleUtil
import com.lordetor.myapplication.PlayerStatus
import com.lordetor.myapplication.VideoViewModel
import com.lordetor.rmcontrol.R
import com.lordetor.rmcontrol.tools.LogUtil
import com.lordetor.rmcontrol.tools.ScreenUtils
import com.lordetor.rmcontrol.tools.Utils
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VideoActivity : AppCompatActivity() {
    private lateinit var playerViewModel: VideoViewModel
    /**
     * The interface number from the intent's "SURFACE_NO", or else the first four characters of
     * the stored one, in upper case; setAction compares it with "Z2RM".
     */
    lateinit var surfaceNo: String
    /**
     * Last position seen by the poll loop, in milliseconds; it starts at -1 so the first poll
     * always differs from the player's position, which is never negative, and so handles second 0.
     */
    private var currentPosition: Int = -1
    private var sendFlag: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra("SURFACE_NO")?.let {
            surfaceNo = it.uppercase(Locale.ROOT)
            LogUtil.e(surfaceNo)
        }
        // Reached only when the intent carried no "SURFACE_NO" extra, so the stored interface
        // number is the fallback.
        if (!::surfaceNo.isInitialized) {
            surfaceNo = Utils.getInstance().mOriginalInterfaceNo.substring(0, 4).uppercase()
        }
        // Must run before setContentView, because a window feature can only be requested before
        // the content view is set.
        setScreenStyle()
        setContentView(R.layout.activity_video)
        init()
    }

    /**
     * Locks landscape, sets full screen and keep-screen-on flags, then hides the system bars.
     */
    fun setScreenStyle() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            val v = window.decorView
            v.systemUiVisibility = View.GONE
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            val decorView = window.decorView
            val uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            decorView.systemUiVisibility = uiOptions
        }
        // hideSystemUI assigns the whole systemUiVisibility value, so it replaces what either
        // branch above stored.
        hideSystemUI()
    }

    private fun init() {
        // Safe to start before playerViewModel is assigned: lifecycleScope runs on the main
        // thread, and the loop suspends in its first delay until init has returned.
        updatePlayerProgress()
        // ViewModelProvider gives back the same VideoViewModel while this activity is only being
        // re-created, which is what the isInit check below relies on.
        val viewModel = ViewModelProvider(this)[VideoViewModel::class.java]
        viewModel.progressBarVisibility.observe(this) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = it
        }
        // The seek bar's max becomes the duration in milliseconds, so progress and the player's
        // position share one scale; the resize waits for a post so it runs after the frame has
        // been laid out.
        viewModel.videoResolution.observe(this) {
            findViewById<AppCompatSeekBar>(R.id.seekBar).max = viewModel.mediaPlayer.duration
            findViewById<FrameLayout>(R.id.playerFrame).post {
                resizePlayer(it.first, it.second)
            }
        }
        viewModel.controllerFrameVisibility.observe(this@VideoActivity) {
            findViewById<LinearLayout>(R.id.controllerFrame).visibility = it
        }
        // bufferPercent is scaled onto the millisecond range, e.g. max 254000 and 50 percent give
        // a secondary progress of 127000.
        viewModel.bufferPercent.observe(this) {
            findViewById<AppCompatSeekBar>(R.id.seekBar).secondaryProgress =
                findViewById<AppCompatSeekBar>(R.id.seekBar).max * it / 100
        }
        // The button is made clickable on every status, and only NotReady turns that off; NotReady
        // also leaves the previous icon in place.
        viewModel.playerStatus.observe(this) {
            findViewById<ImageView>(R.id.ivPlay).isClickable = true
            when (it) {
                PlayerStatus.Paused -> {
                    findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.svg_play)
                }

                PlayerStatus.Complted -> {
                    findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.svg_replay)
                }

                PlayerStatus.NotReady -> {
                    findViewById<ImageView>(R.id.ivPlay).isClickable = false
                }
                else -> {
                    findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.svg_pause)
                }
            }
        }
        playerViewModel = viewModel
        // Registers the player object as a lifecycle observer, so it receives this activity's
        // lifecycle events.
        lifecycle.addObserver(playerViewModel.mediaPlayer)

        // Taps on the frame and on the surface both toggle the controller panel.
        findViewById<FrameLayout>(R.id.playerFrame).setOnClickListener {
            playerViewModel.toggleControllerVisibility()
        }
        findViewById<SurfaceView>(R.id.surfaceView).setOnClickListener {
            playerViewModel.toggleControllerVisibility()
        }
        // Toggles between play and pause through the view model.
        findViewById<ImageView>(R.id.ivPlay).setOnClickListener {
            sendFlag = false
            TimeUnit.MILLISECONDS.sleep(300L)
            playerViewModel.togglePlayerStatus()

        }
        // The first activity for this view model loads the video; a re-created one only restarts
        // the player it already holds.
        if (playerViewModel.isInit) {
            playerViewModel.isInit = false
            playerViewModel.loadVideo(this)
        } else {
            playerViewModel.mediaPlayer.start()
        }

        findViewById<SurfaceView>(R.id.surfaceView).holder.addCallback(object :
            SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {

            }

            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int,
            ) {
                // The player is given the holder whenever the surface changes, which includes the
                // first change after creation, so video is drawn only once a surface exists.
                playerViewModel.mediaPlayer.setDisplay(holder)
                playerViewModel.mediaPlayer.setScreenOnWhilePlaying(true)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {

            }

        })
        findViewById<AppCompatSeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean,
            ) {
                // The poll loop also sets progress, but with fromUser false, so only a drag by the
                // user seeks; this keeps the loop from seeking the player to where it already is.
                if (fromUser) {
                    playerViewModel.playerSeekToProgress(progress)
                    playerViewModel.togglePlayerStatus()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

        findViewById<TextView>(R.id.tvIsLoop).setOnClickListener { view ->
            if (view == null) return@setOnClickListener
            // Only an Int tag of 0 set by this listener matches; a null or other tag takes the
            // else branch, so the first tap writes single play with tag 0 and the second switches
            // to looping.
            if (view.tag == 0) {
                (view as TextView).text = "循环播放"
                view.tag = 1
                playerViewModel.mediaPlayer.isLooping = true
            } else {
                (view as TextView).text = "单次播放"
                view.tag = 0
                playerViewModel.mediaPlayer.isLooping = false
            }
        }
    }

    private fun updatePlayerProgress() {
        // Polls five times a second for as long as the lifecycleScope lives. The cue check runs
        // only when the position has moved into another second, so a paused player does not
        // resend a cue.
        lifecycleScope.launch {
            // Waits one second before the first read of the player's position.
            delay(1000)
            while (true) {
                if (currentPosition != playerViewModel.mediaPlayer.currentPosition) {
                    // floorDiv keeps the start value apart from second 0: floorDiv(-1, 1000) is
                    // -1, while -1 / 1000 would be 0 and would skip the cue at 0.
                    val lastSecond = Math.floorDiv(currentPosition, 1000)
                    currentPosition = playerViewModel.mediaPlayer.currentPosition
                    findViewById<AppCompatSeekBar>(R.id.seekBar).progress = currentPosition
                    // Milliseconds are truncated to whole seconds, e.g. 32 750 ms gives 32. Polling
                    // several times a second sees every second, and each is acted on once.
                    if (currentPosition / 1000 != lastSecond)
                        // A seek backward crosses seconds again and can resend their cues, while a
                        // seek that jumps over a cue second never sends it.
                        setAction(findViewById<AppCompatSeekBar>(R.id.seekBar).progress / 1000)
                }
                delay(200)
            }
        }
    }

    private fun calcBytes(code: String): ByteArray {

        BleUtil.instance().bytes[0] = 110; //起始位
        BleUtil.instance().bytes[1] = 1; //命令标识
        BleUtil.instance().bytes[2] = 0; //占位
        BleUtil.instance().bytes[3] = ByteUtils.hexStr2Bytes(code)[0]; //指令码
        BleUtil.instance().bytes[4] = 0; //校验位，先清零再求和

        BleUtil.instance().totalByte = 0;

        BleUtil.instance().bytes.forEach { item ->
            BleUtil.instance().totalByte += item
        }

        BleUtil.instance().bytes[4] = BleUtil.instance().totalByte.toByte(); //各字节之和作为校验
        return BleUtil.instance().bytes
    }

    /**
     * Takes a whole second of playback and sends that second's command if it is one of the listed
     * cues; any other second does nothing. Each send runs on a ThreadUtils worker, so the
     * Bluetooth write stays off the main thread.
     */
    private fun setAction(progress: Int) {

        LogUtil.e("$progress" + "时间")
        when (progress) {

            0 -> {
                LogUtil.e("0秒 6e")
                ThreadUtils.submit {
                    // The Z2RM check here only logs; both kinds of interface get the same end
                    // command.
                    if (surfaceNo == "Z2RM") LogUtil.e("我是z2rm")

                    Utils.getInstance().sendData(
                        0,
                        Utils.hexStringToBytes(
                            getString(R.string.com_end)
                        )
                    );
                }
            }

            1 -> {
                LogUtil.e("1秒 31")
                ThreadUtils.submit {
                    if (surfaceNo == "Z2RM") LogUtil.e("我是z2rm")
                    Utils.getInstance().sendData(
                        2,
                        Utils.hexStringToBytes(
                            getString(R.string.k_flat) //归零
                        )
                    );
                }
            }

            // At 32 seconds a Z2RM interface gets the k_tv_return command and any other gets
            // k_m1_return.
            32 -> {
                LogUtil.e("32秒 2e")
                ThreadUtils.submit {
                    if (surfaceNo == "Z2RM") Utils.getInstance().sendData(
                        2,
                        Utils.hexStringToBytes(
                            getString(R.string.k_tv_return)
                        )
                    ) else Utils.getInstance().sendData(
                        2,
                        Utils.hexStringToBytes(
                            getString(R.string.k_m1_return)
                        )
                    );
                }
            }

            // Both interfaces get k_lounge_return; the check only adds a log line for Z2RM.
            65 -> {
                LogUtil.e("65秒 59")
                ThreadUtils.submit {
                    if (surfaceNo == "Z2RM") {
                        LogUtil.e("我是z2rm2")
                    }
                    Utils.getInstance().sendData(
                        2,
                        Utils.hexStringToBytes(
                            getString(R.string.k_lounge_return)
                        )
                    );
                }
            }

            // At 104 seconds Z2RM gets k_snore_return and any other interface gets k_m3_return.
            104 -> {
                LogUtil.e("104秒 30")
                ThreadUtils.submit {
                    if (surfaceNo == "Z2RM") Utils.getInstance().sendData(
                        2,
                        Utils.hexStringToBytes(
                            getString(R.string.k_snore_return)
                        )
                    ) else Utils.getInstance().sendData(
                        2,
                        Utils.hexStringToBytes(
                            getString(R.string.k_m3_return)
                        )
                    );
                }
            }

            // Z2RM sends nothing at 105 seconds, while other interfaces get k_m3_return a second
            // time, one second after 104.
            105 -> {
                LogUtil.e("105秒 30")
                ThreadUtils.submit {
                    if (surfaceNo == "Z2RM") {
                    } else Utils.getInstance().sendData(
                        2,
                        Utils.hexStringToBytes(
                            getString(R.string.k_m3_return)
                        )
                    );
                }
            }

            // Seconds 116, 155, 198, 208, 216, 232 and 254 send the same command whatever the
            // interface.
            116 -> {
                LogUtil.e("116秒 45")
                ThreadUtils.submit {

                    Utils.getInstance().sendData(
                        2,
                        Utils.hexStringToBytes(
                            getString(R.string.k_zg_return)
                        )
                    );
                }
            }

            155 -> {
                LogUtil.e("155秒 31")
                ThreadUtils.submit {
                    Utils.getInstance().sendData(
                        2,
                        Utils.hexStringToBytes(
                            getString(R.string.k_flat) //归零
                        )
                    );

                }
            }

            // Z2RM gets two intensity commands in a row; any other interface gets the mode
            // command.
            190 -> {
                LogUtil.e("190秒 48")
                ThreadUtils.submit {
                    if (surfaceNo == "Z2RM") {
                        Utils.getInstance().sendData(
                            2,
                            Utils.hexStringToBytes(
                                getString(R.string.com_msg1_intensity_inc)
                            )
                        );

                        // Holds the worker thread 150 ms between the two intensity commands, so
                        // they go out in order with a gap.
                        TimeUnit.MILLISECONDS.sleep(150);
                        Utils.getInstance().sendData(

                            2,
                            Utils.hexStringToBytes(
                                getString(R.string.com_msg2_intensity_inc)
                            )
                        );
                    } else {
                        Utils.getInstance().sendData(

                            2,
                            Utils.hexStringToBytes(
                                getString(R.string.com_msg_mode)
                            )
                        );
                    }

                }
            }

            198 -> {
                LogUtil.e("198秒 48")
                ThreadUtils.submit {
                    Utils.getInstance().sendData(

                        2,
                        Utils.hexStringToBytes(
                            getString(R.string.com_msg_mode)
                        )
                    );

                }
            }

            208 -> {
                LogUtil.e("208秒 48")
                ThreadUtils.submit {
                    Utils.getInstance().sendData(

                        2,
                        Utils.hexStringToBytes(
                            getString(R.string.com_msg_mode)
                        )
                    );

                }
            }


            216 -> {
                LogUtil.e("216秒 48")
                ThreadUtils.submit {
                    Utils.getInstance().sendData(

                        2,
                        Utils.hexStringToBytes(
                            getString(R.string.com_msg_mode)
                        )
                    );

                }
            }

            // At 225 seconds Z2RM gets the off command and any other interface gets the ten-minute
            // command.
            225 -> {
                LogUtil.e("225秒 5f")
                ThreadUtils.submit {
                    if (surfaceNo == "Z2RM") {
                        Utils.getInstance().sendData(

                            2,
                            Utils.hexStringToBytes(
                                getString(R.string.com_msg_off)
                            )
                        );

                    } else {
                        Utils.getInstance().sendData(

                            2,
                            Utils.hexStringToBytes(
                                getString(R.string.com_msg_10min)
                            )
                        );

                    }
                }
            }

            232 -> {
                LogUtil.e("232秒 31")
                ThreadUtils.submit {
                    Utils.getInstance().sendData(
                        2,
                        Utils.hexStringToBytes(
                            getString(R.string.k_flat) //归零
                        )
                    );

                }
            }

            // Ends the sequence with the same end command as second 0 and the back key.
            254 -> {
                LogUtil.e("254秒 6e")
                ThreadUtils.submit {
                    Utils.getInstance().sendData(
                        0,
                        Utils.hexStringToBytes(
                            getString(R.string.com_end)
                        )
                    );
                }
            }
        }
    }

    /**
     * The width and height passed in only stop the resize when either is zero; the surface is then
     * sized from the first and second entries of ScreenUtils.getScreenSize, one pixel smaller
     * each, and centred.
     */
    private fun resizePlayer(width: Int, height: Int) {
        if (width == 0 || height == 0) return
        findViewById<SurfaceView>(R.id.surfaceView).layoutParams =
            FrameLayout.LayoutParams(
                ScreenUtils.getScreenSize(this)[0] - 1,
                ScreenUtils.getScreenSize(this)[1] - 1,
                Gravity.CENTER
            )
    }


    /**
     * Called last in setScreenStyle; onWindowFocusChanged only calls super, so these flags are not
     * set again when focus returns.
     */
    private fun hideSystemUI() {
        // Enables sticky immersive mode.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide the nav bar and status bar
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * The player is released when the activity is destroyed, after super has run.
     */
    override fun onDestroy() {
        super.onDestroy()
        playerViewModel.mediaPlayer.release()
    }

    /**
     * 返回键：停止发送并向设备发送结束指令
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // repeatCount 0 means a held back key sends the end command once; this send runs on the
        // main thread, not on a ThreadUtils worker.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            sendFlag = false
            TimeUnit.MILLISECONDS.sleep(300)
            Utils.getInstance().sendData(
                0,
                Utils.hexStringToBytes(
                    getString(R.string.com_end)
                )
            )
            LogUtil.e("取消发送了")
        }
        // Returns super's result, so the back key still goes on to its normal handling after the
        // end command is sent.
        return super.onKeyDown(keyCode, event)
    }
}
