package com.huaban.android.muse.models.api

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * A chat or notification room; users holds the member ids.
 */
@RealmClass
open class Chatroom(
        @PrimaryKey var roomId: Long = 0,
        var users: RealmList<MSString>? = null,
        var lastUpdatedTime: Long = 0,
        var unread: Int = 0,
        var chatlogs: RealmList<ChatMessage>? = null,
        var notifications: RealmList<ChatMessage>? = null,
        var user: User? = null
) : RealmObject()
