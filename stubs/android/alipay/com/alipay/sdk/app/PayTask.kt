// Stand-in for the Alipay SDK's PayTask (billing): answers unpaid ("6001", cancelled) unless a test sets another status.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {
    /** Answers as the SDK does: resultStatus={status};memo={...};result={...}. */
    fun pay(orderInfo: String, showLoading: Boolean): String =
            "resultStatus={$resultStatus};memo={};result={}"

    companion object {
        @Volatile
        private var resultStatus = "6001"

        /** For tests only: the status every later pay answers ("9000" is paid). */
        @JvmStatic
        fun setResultStatus(status: String) {
            resultStatus = status
        }
    }
}
