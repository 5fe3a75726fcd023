package com.huaban.android.muse.utils

import android.os.Handler
import android.os.Looper

/**
 * Runs an action on the main thread after a delay.
 */
object Delayer {
    fun runDelayed(delayMillis: Long, action: Runnable) {
        Handler(Looper.getMainLooper()).postDelayed(action, delayMillis)
    }
}
