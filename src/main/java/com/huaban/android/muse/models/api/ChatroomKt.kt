/*
 * Chat helpers keyed on the current user id, which is 0 when nobody is logged in: a message is
 * mine when its sender matches that id, and a room displays the first other participant, or else
 * its last entry.
 */
package com.huaban.android.muse.models.api

import com.huaban.android.muse.extensions.getCurrentHBUser

fun ChatMessage.isMineMessage(): Boolean {
    return from == getCurrentHBUser()?.userId ?: 0
}

fun Chatroom.getDisplayUserId(): Long? {
    if (users == null || users?.size == 0) {
        return null
    }

    val me = getCurrentHBUser()?.userId ?: 0
    val mapList = users?.filter {
        it.value != me.toString()
    }

    return if (mapList != null && mapList.isNotEmpty()) {
        mapList.first().value.toLong()
    } else {
        users?.last()?.value?.toLong()
    }
}
