package com.talrarel.mahjong.puzzle.tower

/**
 * The clock MultiAdapter's settings parsing runs on (expiry of the default and the v3 settings).
 */
fun interface CurrentTimeProvider {
    fun getCurrentTimeMillis(): Long
}
