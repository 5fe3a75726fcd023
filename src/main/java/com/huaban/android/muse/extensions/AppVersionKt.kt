/*
 * Extension checks on AppVersion: whether its version equals the one saved under the
 * no-longer-notify preference, and whether it is newer than a given dotted version name.
 */
package com.huaban.android.muse.extensions

import android.content.Context
import android.text.TextUtils
import com.huaban.android.muse.models.AppVersion
import com.huaban.android.muse.utils.PreferenceUtil

/**
 * 是否处于不再提示状态
 *
 */
fun AppVersion.inNoLongerNotify(context: Context): Boolean {
    val noLongerNotifyVersion = PreferenceUtil(context).getString(PreferenceUtil.KEY_APK_DOWNLOAD_NO_LONGER_NOTIFY)
    return !TextUtils.isEmpty(noLongerNotifyVersion) && version == noLongerNotifyVersion
}


fun AppVersion.isNewVersion(currentVersionName: String): Boolean {
    val currentParts: List<String> = currentVersionName.split(".")
    val versionParts: List<String> = version.split(".")
    for (i in 0 until Math.min(currentParts.size, versionParts.size)) {
        when (currentParts[i].toInt() < versionParts[i].toInt()) {
            true -> return true
            else -> when (currentParts[i].toInt() > versionParts[i].toInt()) {
                true -> return false
                else -> {}
            }
        }
    }
    // All shared parts are equal here, so having more parts counts as newer: for example, current
    // 1.2 against version 1.2.1 gives true, while 1.2 against 1.2 gives false.
    return currentParts.size < versionParts.size
}
