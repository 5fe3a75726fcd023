package com.huaban.android.muse

import org.robolectric.shadows.ShadowLooper
import submodules.huaban.common.auth.AccountManager
import submodules.huaban.common.Models.HBUser

/**
 * Runs the main looper (where the app's Rx and OkHttp results land) until the condition holds.
 */
fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
    ShadowLooper.idleMainLooper()
}

/** Logs in through the app's own AccountManager against the stub server. */
fun loginAs(username: String, password: String): HBUser {
    var user: HBUser? = null
    var error: Throwable? = null
    AccountManager.getInstance().login(username, password).subscribe({ user = it }, { error = it })
    waitFor { user != null || error != null }
    error?.let { throw it }
    return user!!
}
