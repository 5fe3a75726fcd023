/*
 * Listens on the EventBus from onCreate to onDestroy. Login and registration open as ordinary
 * screens on top of this one, and a LoginEvent with loggedIn set closes it.
 */
package com.huaban.android.muse.activities.entrance

import android.content.Intent
import android.os.Bundle
import com.huaban.android.muse.R
import com.huaban.android.muse.activities.BaseActivity
import kotlinx.android.synthetic.main.activity_entrance.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.onClick
import submodules.huaban.common.auth.LoginEvent

/**
 * Opened as a modal wherever a login is needed: leads to log in or register, and closes once a
 * login succeeds.
 */
class EntranceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_entrance)
        initDefaultTitle(getString(R.string.app_name))
        EventBus.getDefault().register(this)
        buttonLogin.onClick { startActivity(Intent(this, LoginActivity::class.java)) }
        buttonRegister.onClick { startActivity(Intent(this, RegisterActivity::class.java)) }
    }

    @Subscribe
    fun loginEvent(loginEvent: LoginEvent) {
        // A logout event is ignored.
        if (loginEvent.loggedIn) finish()
    }

    override fun finish() {
        // Routes to finishModal, which calls BaseActivity's super.finish, so this override is not
        // entered again; the screen closes with the slide-down transition.
        super.finishModal()
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy, matching the register in onCreate.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
