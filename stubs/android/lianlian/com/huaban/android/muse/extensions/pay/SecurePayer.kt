// Stand-in for the LianLian pay SDK: no payment is made; it answers unpaid.
package com.huaban.android.muse.extensions.pay

import android.app.Activity
import android.os.Handler

class SecurePayer {
    /**
     * Hands the answer to handler as a message with the given what and the JSON text in obj.
     */
    fun pay(content: String, handler: Handler, what: Int, activity: Activity, isTestServer: Boolean) {
        handler.sendMessage(handler.obtainMessage(what, "{\"ret_code\":\"9999\",\"ret_msg\":\"未支付\"}"))
    }
}
