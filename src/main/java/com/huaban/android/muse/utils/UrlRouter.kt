package com.huaban.android.muse.utils

import android.content.Context
import android.content.Intent
import com.huaban.android.muse.activities.WebViewActivity

/**
 * The in-app router. muse://<ActivityHashMap key>?k=v opens that screen with each query pair as a
 * String extra (values are taken as written, undecoded, since callers put raw JSON there);
 * http(s) links open in WebViewActivity. Other URLs and unknown keys open nothing.
 */
class UrlRouter(val url: String) {

    companion object {
        fun scheme() = "muse://"
    }

    fun open(context: Context) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            WebViewActivity.start(url, context)
        } else if (url.startsWith(scheme())) {
            val path = url.removePrefix(scheme())
            val activity = ActivityHashMap.ACTIVITY_HASH_MAP[path.substringBefore('?')] ?: return
            val intent = Intent(context, activity)
            path.substringAfter('?', "").split('&').filter { it.contains('=') }.forEach {
                intent.putExtra(it.substringBefore('='), it.substringAfter('='))
            }
            context.startActivity(intent)
        }
    }
}
