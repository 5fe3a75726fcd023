// Stand-in for the qiyukf Unicorn customer-service SDK: not rebuilt; opening the service only tells the user it is unavailable.
package com.qiyukf.unicorn.api

import android.content.Context
import android.widget.Toast

class ConsultSource(val uri: String, val title: String, val custom: String)

class YSFUserInfo {
    var userId: String? = null
    var data: String? = null
}

object Unicorn {
    /** The visitor's details for the service; nothing here reads them. */
    @JvmStatic
    fun setUserInfo(userInfo: YSFUserInfo?) {}

    @JvmStatic
    fun openServiceActivity(context: Context?, title: String, source: ConsultSource) {
        context?.let { Toast.makeText(it, "$title: 客服暂不可用", Toast.LENGTH_SHORT).show() }
    }
}
