/*
 * Shows the splash layout and, after a 2000 ms delay through Delayer, runs SplashFinishedAction
 * with this activity.
 */
package com.huaban.android.muse.activities

import android.os.Bundle
import com.huaban.android.muse.utils.Delayer
import org.jetbrains.anko.setContentView

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SplashUi().setContentView(this)
        Delayer.runDelayed(2000, SplashFinishedAction(this))
    }
}
