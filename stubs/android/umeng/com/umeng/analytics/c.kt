// Stand-in for Umeng analytics (the caller's decompiler name c for its event agent): analytics is not rebuilt, events go nowhere.
package com.umeng.analytics

import android.content.Context

object c {
    /** Reports event id with its attributes. */
    @JvmStatic
    fun a(context: Context, id: String, attributes: Map<String, String>) {}

    /** Reports event id. */
    @JvmStatic
    fun c(context: Context, id: String) {}
}
