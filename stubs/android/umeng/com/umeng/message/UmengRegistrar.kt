// Stand-in for the Umeng push registrar: push is not rebuilt, so the device never holds a registration id.
package com.umeng.message

import android.content.Context

object UmengRegistrar {
    @JvmStatic
    fun getRegistrationId(context: Context): String = ""
}
