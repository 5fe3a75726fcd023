/*
 * A Realm-storable wrapper around one Long value, defaulting to 0.
 */
package com.huaban.android.muse.models.api

import io.realm.RealmObject
import io.realm.annotations.RealmClass

@RealmClass open class MSLong(var value: Long = 0L) : RealmObject()
