/*
 * Realm-stored chat message linking sender and recipient user ids within a room, with each record
 * keyed uniquely by messageId.
 */
package com.huaban.android.muse.models.api

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class ChatMessage (
        var from: Long = 0,
        var to: Long = 0,
        @PrimaryKey var messageId: Long = 0,
        var roomId: Long = 0,
        var message: Message? = null,
        var createdAt: Long = 0
) : RealmObject()
