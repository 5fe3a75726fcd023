// Stand-in for Umeng analytics' MobclickAgent: analytics is not rebuilt, events go nowhere.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    /** Reports event id with its attributes. */
    @JvmStatic
    fun onEvent(context: Context, id: String, attributes: Map<String, String>) {}

    /** Reports event id. */
    @JvmStatic
    fun onEvent(context: Context, id: String) {}
}
