/*
 * Provides a sign-in screen that accepts either a username and password or one of four social
 * platforms. The password path calls AccountManager.login, shows a non-cancelable progress dialog
 * while it waits, and handles the result on the main thread. The social buttons pass a SHARE_MEDIA
 * value to the inherited loginWithPlatform. Each callback override shows a toast, and only the
 * success callback also finishes the activity.
 */
package com.huaban.android.muse.activities.entrance

import android.os.Bundle
import com.afollestad.materialdialogs.MaterialDialog
import com.huaban.android.muse.R
import com.huaban.android.muse.extensions.insertNavigationbarToTop
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import submodules.huaban.common.Models.HBUser
import submodules.huaban.common.auth.AccountManager

class LoginActivity : BaseSocialLoginActivity() {
    /**
     * Finishing after the toast returns the user to the screen that launched this one.
     */
    override fun loginSucceedCallback() {
        toast("登录成功")
        finish()
    }

    /**
     * Unlike success, failure leaves the activity open, and the password path's onError reuses
     * this hook.
     */
    override fun loginFailedCallback() {
        toast("登录失败")
    }

    override fun loginCanceledCallback() {
        toast("用户取消登录")
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Synthetic view access needs the inflated layout, so this has to follow setContentView.
        loginLinearlayout.insertNavigationbarToTop(this, "登录")

        buttonLogin.onClick {
            val username   = editTextUsername
            val password   = editTextPassword
            // An empty field aborts quietly, with no dialog, no request and no message.
            if (username.text.length == 0 || password.text.length == 0)
                return@onClick

            // The dialog is not cancelable, so back or an outside touch cannot hide it while the
            // request runs.
            val dialog = MaterialDialog.Builder(this@LoginActivity)
                    .title("请稍后")
                    .content("正在登录")
                    .cancelable(false)
                    .progress(true, 0)
                    .show()
            // observeOn moves onNext and onError to the main thread, so the dialog, toast and
            // finish calls run on the UI thread.
            AccountManager.getInstance().login(
                    username.text.toString(), password.text.toString())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object: Subscriber<HBUser>() {
                        override fun onNext(data:HBUser?) {
                            onLoginSucceeded(data)
                        }

                        // This does nothing, because the dialog is dismissed only in onNext and
                        // onError.
                        override fun onCompleted() {

                        }

                        // On error the dialog closes and the failure shows; the screen stays open
                        // for another attempt.
                        override fun onError(e: Throwable?) {
                            dialog.dismiss()
                            loginFailedCallback()
                        }

                        // It repeats the success steps directly instead of calling
                        // loginSucceedCallback, adding the dialog dismissal first.
                        fun onLoginSucceeded(user:HBUser?){
                            dialog.dismiss()
                            toast("登录成功")
                            finish()
                        }

                    })

        }

        // The same pattern repeats below for QQ, Douban and Weixin.
        buttonWeibo.onClick {
            this@LoginActivity.loginWithPlatform(SHARE_MEDIA.SINA)
        }

        buttonQQ.onClick {
            this@LoginActivity.loginWithPlatform(SHARE_MEDIA.QQ)
        }

        buttonDouban.onClick {
            this@LoginActivity.loginWithPlatform(SHARE_MEDIA.DOUBAN)
        }

        buttonWeixin.onClick {
            this@LoginActivity.loginWithPlatform(SHARE_MEDIA.WEIXIN)
        }
    }
}
