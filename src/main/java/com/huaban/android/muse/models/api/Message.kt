package com.huaban.android.muse.models.api

import io.realm.RealmObject
import io.realm.annotations.RealmClass

/**
 * Content of a chat message or notification: text, an attached file or a link.
 */
@RealmClass
open class Message(
        var text: String? = null,
        var from: User? = null,
        var file: Media? = null,
        var link: String? = null
) : RealmObject()
