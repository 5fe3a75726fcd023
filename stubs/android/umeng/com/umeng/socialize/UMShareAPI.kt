// Stand-in for Umeng social sign-in: not rebuilt, so every sign-in reports an error to its listener.
package com.umeng.socialize

import android.app.Activity
import android.content.Context
import com.umeng.socialize.bean.SHARE_MEDIA

interface UMAuthListener {
    fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>?)
    fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable?)
    fun onCancel(platform: SHARE_MEDIA, action: Int)
}

class UMShareAPI private constructor() {
    fun doOauthVerify(activity: Activity, platform: SHARE_MEDIA, listener: UMAuthListener) =
            listener.onError(platform, 0, UnsupportedOperationException("Social sign-in is not available"))

    companion object {
        @JvmStatic
        fun get(context: Context) = UMShareAPI()
    }
}
