/*
 * A user stored in Realm, with helpers that turn its domain ids into names and the whole object
 * into JSON through ApiClient's shared Gson.
 */
package com.huaban.android.muse.models.api

import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.utils.ConfigManager
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * A user of the app's API; category holds the ids of the user's domains.
 */
@RealmClass
open class User(
        @PrimaryKey var userId: Long = 0,
        var username: String = "",
        var name: String? = null,
        var city: String? = null,
        var desc: String? = null,
        var orderCount: Int = 0,
        var avatar: Media? = null,
        var extra: UserExtra? = null,
        var category: RealmList<MSString>? = null,
        var isCreationDesigner: Boolean = false
) : RealmObject() {

    /**
     * Ids with no known name are dropped. With ids "x" and "y" where only "x" has a name, the
     * result is that one name. Several names are joined by spaces, and a null list gives null.
     */
    fun majorCategoryTitle(): String? = category?.mapNotNull { ConfigManager.getDomainNameById(it.value) }?.joinToString(" ")

    fun toJsonString(): String = ApiClient.RetrofitProvider.gson().toJson(this)
}
