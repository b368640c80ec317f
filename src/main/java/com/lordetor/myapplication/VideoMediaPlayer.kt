package com.lordetor.myapplication

import android.media.MediaPlayer
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * The video's MediaPlayer. Added as an observer of the screen's lifecycle, it pauses when the
 * screen does.
 */
class VideoMediaPlayer : MediaPlayer(), DefaultLifecycleObserver {

    /**
     * Pausing is only legal while playing, so any other state is left as it is.
     */
    fun pausePlayer() {
        if (isPlaying) {
            pause()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        pausePlayer()
    }
}
