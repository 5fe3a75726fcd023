package com.huaban.android.muse.models.api

import io.realm.RealmObject
import io.realm.annotations.RealmClass

/**
 * Realm wrapper for one string of a list; in JSON it is the bare value (see ApiClient's Gson).
 */
@RealmClass open class MSString(var value: String = "") : RealmObject()
