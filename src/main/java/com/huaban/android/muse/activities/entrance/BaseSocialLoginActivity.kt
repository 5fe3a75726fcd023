package com.huaban.android.muse.activities.entrance

import com.huaban.android.muse.activities.BaseActivity
import com.huaban.android.muse.extensions.platformUmengNameToHuabanName
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import rx.android.schedulers.AndroidSchedulers
import submodules.huaban.common.auth.AccountManager

/**
 * A screen that signs in with a social platform: the platform's OAuth first, then the account
 * manager logs in with what the platform answered. One of the three callbacks tells the outcome.
 */
abstract class BaseSocialLoginActivity : BaseActivity() {

    abstract fun loginSucceedCallback()

    abstract fun loginFailedCallback()

    abstract fun loginCanceledCallback()

    fun loginWithPlatform(platform: SHARE_MEDIA) {
        UMShareAPI.get(this).doOauthVerify(this, platform, object : UMAuthListener {
            override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>?) {
                AccountManager.getInstance()
                        .loginWithAccount(platformUmengNameToHuabanName(platform), data?.get("access_token"), data?.get("uid"), null)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ loginSucceedCallback() }, { loginFailedCallback() })
            }

            override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable?) = loginFailedCallback()

            override fun onCancel(platform: SHARE_MEDIA, action: Int) = loginCanceledCallback()
        })
    }
}
