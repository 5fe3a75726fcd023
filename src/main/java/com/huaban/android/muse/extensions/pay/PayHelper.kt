package com.huaban.android.muse.extensions.pay

import android.app.Activity
import android.app.AlertDialog
import org.json.JSONObject

object PayHelper {
    /**
     * Text that is not a JSON object gives an empty object, so every field reads as absent.
     */
    fun toJsonObject(str: String): JSONObject = try {
        JSONObject(str)
    } catch (e: Exception) {
        JSONObject()
    }

    fun showDialog(activity: Activity, title: String, msg: String, iconRes: Int) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setIcon(iconRes)
                .setPositiveButton(android.R.string.ok, null).show()
    }
}
