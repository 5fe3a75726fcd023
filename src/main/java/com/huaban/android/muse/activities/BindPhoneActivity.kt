/*
 * Two independent buttons drive two account API calls. The captcha button needs only the phone
 * number; the bind button needs the phone, the captcha and the password. An empty field makes
 * either tap do nothing. After a successful bind, refreshUser checks the stored user and closes
 * the screen only when the check passes.
 */
package com.huaban.android.muse.activities

import android.os.Bundle
import com.huaban.android.muse.R
import com.huaban.android.muse.extensions.bindPhoneCheck
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.extensions.getCurrentHBUser
import kotlinx.android.synthetic.main.activity_bind_phone.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import submodules.huaban.common.auth.ApiClient
import submodules.huaban.common.auth.api.AccountApi

/**
 * Binds a phone number to the account: a captcha is sent to the number, then the number, the
 * captcha and the account's password bind it.
 */
class BindPhoneActivity : BaseActivity() {

    private val accountApi by lazy { ApiClient.createService(AccountApi::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        initDefaultTitle(getString(R.string.bind_phone_title))

        buttonCaptcha.onClick {
            val phone = editTextPhone.text.toString()
            if (phone.isEmpty()) return@onClick
            // On a network error the response is not read, because the && stops at t == null.
            accountApi.requestBindCaptcha(phone).enqueueWithBlock { t, response, _ ->
                toast(if (t == null && response!!.isSuccessful) R.string.bind_phone_captcha_sent else R.string.bind_phone_captcha_failed)
            }
        }

        buttonBind.onClick {
            val phone = editTextPhone.text.toString()
            val captcha = editTextCaptcha.text.toString()
            val password = editTextPassword.text.toString()
            if (phone.isEmpty() || captcha.isEmpty() || password.isEmpty()) return@onClick
            // The arguments go as phone, password, captcha, not in the order the fields were read.
            accountApi.bindPhone(phone, password, captcha).enqueueWithBlock { t, response, _ ->
                if (t == null && response!!.isSuccessful) refreshUser() else toast(R.string.bind_phone_failed)
            }
        }
    }

    /** The stored user is fetched again, so it carries the tel. */
    private fun refreshUser() = getCurrentHBUser()!!.bindPhoneCheck {
        toast(if (it) R.string.bind_phone_succeeded else R.string.bind_phone_failed)
        // A failed check keeps the screen open so the user can try again.
        if (it) finish()
    }
}
