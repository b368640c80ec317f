/*
 * Plays a bundled raw video in a loop through a VideoMediaPlayer and exposes UI state as LiveData:
 * spinner, video size, controller visibility and a PlayerStatus. loadVideo must run first because
 * it sets the data source and listeners, then prepares asynchronously. The prepared callback
 * starts playback, and the player is released in onCleared.
 */
package com.lordetor.myapplication

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VideoViewModel : ViewModel() {

    private val _progressBarVisibility = MutableLiveData(View.VISIBLE)
    val progressBarVisibility: LiveData<Int> get() = _progressBarVisibility

    private val _videoResolution = MutableLiveData<Pair<Int, Int>>(Pair(0, 0))
    val videoResolution: LiveData<Pair<Int, Int>> get() = _videoResolution

    private val _controllerFrameVisibility = MutableLiveData<Int>(View.INVISIBLE)
    val controllerFrameVisibility: MutableLiveData<Int> get() = _controllerFrameVisibility

    /**
     * This is the time of the latest show; the delayed hide compares against it so an older timer
     * cannot hide a newer show. For example, show at 0 ms, hide, then show at 2000 ms: the first
     * timer wakes at 3000 ms and sees 1000 ms elapsed, so it leaves the controller visible.
     */
    private var controllerShowTime: Long = 0

    var isInit = true

    private val _bufferPercent = MutableLiveData(0)
    val bufferPercent: LiveData<Int> = _bufferPercent

    private val _playerStatus = MutableLiveData<PlayerStatus>(PlayerStatus.NotReady)
    val playerStatus: LiveData<PlayerStatus> = _playerStatus

    val mediaPlayer = VideoMediaPlayer()


    /**
     * The player is released only here, so it lives as long as this ViewModel rather than any
     * view.
     */
    override fun onCleared() {
        Log.e("colin", "onCleared")
        super.onCleared()
        mediaPlayer.release()
    }

    fun loadVideo(context: Context) {
        // The status is reset first, so togglePlayerStatus does nothing until the prepared
        // callback reports Playing.
        _playerStatus.value = PlayerStatus.NotReady
        mediaPlayer.setDataSource(
            context,
            Uri.parse("android.resource://${context.packageName}/${R.raw.devops}")
        )
        mediaPlayer.setOnPreparedListener {
            _progressBarVisibility.value = View.INVISIBLE
            mediaPlayer.isLooping = true
            mediaPlayer.start()
            _playerStatus.value = PlayerStatus.Playing
        }
        mediaPlayer.setOnVideoSizeChangedListener { _, width, height ->
            _videoResolution.value = Pair(width, height)
        }
        mediaPlayer.setOnCompletionListener {
            _playerStatus.value = PlayerStatus.Complted
        }
        // The progress bar shown by playerSeekToProgress is hidden here, and playback resumes
        // after every seek, even if it was paused, so the status says Playing.
        mediaPlayer.setOnSeekCompleteListener {
            mediaPlayer.start()
            _playerStatus.value = PlayerStatus.Playing
            _progressBarVisibility.value = View.INVISIBLE
        }
        // This runs after every listener is registered, so the prepared and size callbacks cannot
        // fire unhandled.
        mediaPlayer.prepareAsync()
    }


    fun toggleControllerVisibility() {
        if (_controllerFrameVisibility.value != View.INVISIBLE) {
            _controllerFrameVisibility.value = View.INVISIBLE
        } else {
            _controllerFrameVisibility.value = View.VISIBLE
            controllerShowTime = System.currentTimeMillis()
            // The coroutine is tied to viewModelScope and is cancelled with the ViewModel.
            viewModelScope.launch {
                delay(3000)
                if (System.currentTimeMillis() - controllerShowTime > 3000) {
                    _controllerFrameVisibility.value = View.INVISIBLE
                }
            }
        }
    }

    fun playerSeekToProgress(progress: Int) {
        _progressBarVisibility.value = View.VISIBLE
        mediaPlayer.seekTo(progress)
    }

    fun togglePlayerStatus() {
        // NotReady and a null value fall to the empty branch, so the toggle has no effect before
        // preparation finishes.
        when (_playerStatus.value) {
            PlayerStatus.Playing -> {
                mediaPlayer.pausePlayer()
                _playerStatus.value = PlayerStatus.Paused
            }

            PlayerStatus.Paused, PlayerStatus.Complted -> {
                mediaPlayer.start()
                _playerStatus.value = PlayerStatus.Playing
            }

            else -> {}
        }
    }
}
