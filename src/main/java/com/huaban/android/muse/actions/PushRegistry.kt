package com.huaban.android.muse.actions

import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.services.apis.NotificationAPI
import com.umeng.message.TagManager
import submodules.huaban.common.auth.AccountManager

/**
 * Push registration: the device's registration id goes to the app's backend for the signed-in
 * user; the device's tags live with the push SDK's tag manager.
 */
object PushRegistry {
    /**
     * An empty id, or no signed-in user, sends nothing.
     */
    fun registerToken(registrationId: String?) {
        if (registrationId.isNullOrEmpty() || !AccountManager.getInstance().isLoggedIn) return
        ApiClient.create(NotificationAPI::class.java).registerPushToken(registrationId).enqueueWithBlock { _, _, _ -> }
    }

    fun clearTags() = TagManager.reset()

    fun clearAllTags() = TagManager.reset()
}
