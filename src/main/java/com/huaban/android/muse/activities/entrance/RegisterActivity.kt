/*
 * Offers registration through the same four social platforms as login, with no username and
 * password form. Each button passes its SHARE_MEDIA value to the inherited loginWithPlatform. The
 * callback overrides show toasts worded for registration, and only success finishes the activity.
 */
package com.huaban.android.muse.activities.entrance

import android.os.Bundle
import com.huaban.android.muse.R
import com.huaban.android.muse.extensions.insertNavigationbarToTop
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_register.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class RegisterActivity : BaseSocialLoginActivity() {

    /**
     * Only success closes the screen, so after a failure or cancel the user can try another
     * platform.
     */
    override fun loginSucceedCallback() {
        toast("注册成功")
        finish()
    }

    override fun loginFailedCallback() {
        toast("注册失败")
    }

    override fun loginCanceledCallback() {
        toast("注册取消登录")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        // registerContainer comes from the inflated layout, so this has to follow setContentView.
        registerContainer.insertNavigationbarToTop(this, "注册")
        buttonWeibo.onClick {
            this@RegisterActivity.loginWithPlatform(SHARE_MEDIA.SINA)
        }

        buttonQQ.onClick {
            this@RegisterActivity.loginWithPlatform(SHARE_MEDIA.QQ)
        }

        buttonDouban.onClick {
            this@RegisterActivity.loginWithPlatform(SHARE_MEDIA.DOUBAN)
        }

        buttonWeixin.onClick {
            this@RegisterActivity.loginWithPlatform(SHARE_MEDIA.WEIXIN)
        }
    }
}
