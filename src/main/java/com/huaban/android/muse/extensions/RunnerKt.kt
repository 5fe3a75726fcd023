package com.huaban.android.muse.extensions

import com.huaban.android.muse.utils.Delayer

fun runDelayed(delayMillis: Long, block: () -> Unit) = Delayer.runDelayed(delayMillis, Runnable(block))

/** Runs blocking work off the main thread. */
object AsyncRunner {
    fun execute(block: () -> Unit) = Thread(block).start()
}
