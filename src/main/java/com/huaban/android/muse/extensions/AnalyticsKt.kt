/*
 * Thin Context helpers: one forwards an analytics event to the Umeng agent, the other shows a
 * blocking wait dialog.
 */
package com.huaban.android.muse.extensions

import android.content.Context

import com.afollestad.materialdialogs.MaterialDialog
import com.huaban.android.muse.R
import com.umeng.analytics.MobclickAgent

/**
 * Umeng analytics
 */

fun Context.onEvent(eventId: String, map: Map<String, String>? = null) {
    // A null map sends the event without attributes through the two-argument overload.
    if (map != null) {
        MobclickAgent.onEvent(this, eventId, map)
    } else {
        MobclickAgent.onEvent(this, eventId)
    }
}

fun Context.showProgressDialog(): MaterialDialog? {
    // The spinner is indeterminate and cannot be cancelled, so the caller must keep the returned
    // dialog and dismiss it.
    return MaterialDialog.Builder(this)
            .content(R.string.common_wait)
            .progress(true, 0)
            .cancelable(false)
            .show()

}
