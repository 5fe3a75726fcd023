/*
 * Loads the push settings once, then sends both switch states to the server on every tap. The
 * settings field holds the last state the server returned, so a failed save can put both switches
 * back to that state.
 */
package com.huaban.android.muse.activities

import android.os.Bundle
import com.huaban.android.muse.R
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.models.api.SectionOnOff
import com.huaban.android.muse.models.api.isChatOpen
import com.huaban.android.muse.models.api.isNotificationOpen
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.services.apis.NotificationAPI
import kotlinx.android.synthetic.main.activity_notification_settings.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/**
 * Push settings: whether private messages and system notifications are pushed. Each switch saves
 * both settings at once; a failed save puts the switches back as the server has them.
 */
class NotificationSettingsActivity : BaseActivity() {

    private val api by lazy { ApiClient.create(NotificationAPI::class.java) }
    /**
     * Until the first fetch succeeds this is the default SectionOnOff, and a failed save would
     * show that.
     */
    private var settings = SectionOnOff()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_settings)
        initDefaultTitle(getString(R.string.settings_notification))
        api.fetchPushSettings().enqueueWithBlock { t, response, _ ->
            if (t == null && response!!.isSuccessful) show(response.body()) else toast(R.string.common_data_error)
        }
        switchChat.onClick { save() }
        switchNotification.onClick { save() }
    }

    private fun show(settings: SectionOnOff) {
        this.settings = settings
        switchChat.isChecked = settings.isChatOpen()
        switchNotification.isChecked = settings.isNotificationOpen()
    }

    private fun save() {
        // The arguments are positional: chat first, then notification, each 1 for on and 0 for
        // off. For example, chat on and notifications off gives SectionOnOff(1, 0).
        val wanted = SectionOnOff(if (switchChat.isChecked) 1 else 0, if (switchNotification.isChecked) 1 else 0)
        api.updatePushSettings(wanted).enqueueWithBlock { t, response, _ ->
            if (t == null && response!!.isSuccessful) {
                // The server's reply, not the wanted value, sets the switches and becomes the new
                // fallback.
                show(response.body())
            } else {
                toast(R.string.common_data_error)
                show(settings)
            }
        }
    }
}
