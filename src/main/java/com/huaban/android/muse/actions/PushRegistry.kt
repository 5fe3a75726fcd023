// Stand-in: push registration (Umeng push) is not rebuilt; these calls change nothing.
package com.huaban.android.muse.actions

object PushRegistry {
    fun registerToken(registrationId: String?) {}

    fun clearTags() {}

    fun clearAllTags() {}
}
