package com.huaban.android.muse.extensions

import android.util.Log
import com.huaban.android.muse.utils.Delayer

fun runDelayed(delayMillis: Long, block: () -> Unit) = Delayer.runDelayed(delayMillis, Runnable(block))

/**
 * Runs blocking work off the main thread; a failure is logged and leaves things as they were.
 */
object AsyncRunner {
    fun execute(block: () -> Unit) {
        Thread {
            try {
                block()
            } catch (e: Exception) {
                Log.e("AsyncRunner", "background task failed", e)
            }
        }.start()
    }
}
