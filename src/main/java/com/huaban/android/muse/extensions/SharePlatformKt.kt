/*
 * Maps platform keys to Umeng SHARE_MEDIA values and back. Unknown keys become QQ and unmapped
 * media become "unknow", so those values do not survive a round trip.
 */
package com.huaban.android.muse.extensions

import com.umeng.socialize.bean.SHARE_MEDIA

fun platformHuabanNameToUmengNamee(huabanName: String): SHARE_MEDIA = when (huabanName) {
    "weibo" -> SHARE_MEDIA.SINA
    "douban" -> SHARE_MEDIA.DOUBAN
    "qzone" -> SHARE_MEDIA.QQ
    "wechat" -> SHARE_MEDIA.WEIXIN
    else -> SHARE_MEDIA.QQ
}

fun platformUmengNameToHuabanName(umengName: SHARE_MEDIA): String = when (umengName) {
    // Each pair mirrors the forward mapping, including qzone with QQ.
    SHARE_MEDIA.SINA -> "weibo"
    SHARE_MEDIA.DOUBAN -> "douban"
    SHARE_MEDIA.QQ -> "qzone"
    SHARE_MEDIA.WEIXIN -> "wechat"
    else -> "unknow"
}
