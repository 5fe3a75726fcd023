/*
 * Realm-stored user extras; the class is open and every argument has a default, so Realm gets a
 * no-arg constructor and can subclass it.
 */
package com.huaban.android.muse.models.api

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.RealmClass

@RealmClass
open class UserExtra (
    var photos: RealmList<Media>? = null,
    var rating: Float = 0F,
    var recommend: Boolean = false,
    var responseTime: Long = 0
) : RealmObject()
