/*
 * Builds a 250-pixel square avatar URL from the host for the avatar's bucket and its image key.
 */
package com.huaban.android.muse.extensions

import com.huaban.android.muse.utils.ConfigManager

import submodules.huaban.common.Models.HBAvatar

fun HBAvatar.avatarURL(): String {
    // A null key falls back to a fixed default image key.
    val imageKey = key ?: "23a58517fb73f86bca85937f069724486b3e00a44caa-GMc99I"
    return "http://${ConfigManager.getHostByBucketId(bucket)}/$imageKey" + "_/sq/250"
}
