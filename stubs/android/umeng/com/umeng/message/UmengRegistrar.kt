// Stand-in for the Umeng push registrar (the device and the push service are not rebuilt): each install
// gets one registration id, made at its first request and kept in the app's preferences.
package com.umeng.message

import android.content.Context
import java.util.UUID

object UmengRegistrar {
    @JvmStatic
    fun getRegistrationId(context: Context): String {
        val preferences = context.getSharedPreferences("umeng_registrar", Context.MODE_PRIVATE)
        return preferences.getString("registration_id", null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString("registration_id", it).apply()
        }
    }
}
