package com.huaban.android.muse.activities

import android.content.Intent

/**
 * Runs when the splash delay is over: opens the main screen and closes the splash.
 */
class SplashFinishedAction(val activity: SplashActivity) : Runnable {
    override fun run() {
        activity.startActivity(Intent(activity, MainAppActivity::class.java))
        activity.finish()
    }
}
