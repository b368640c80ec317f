package com.lordetor.myapplication

/**
 * States of the demonstration video player as VideoViewModel reports them.
 */
enum class PlayerStatus {
    NotReady,
    Playing,
    Paused,
    Complted
}
