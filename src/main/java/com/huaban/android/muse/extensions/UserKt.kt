/*
 * Provides helpers around the account held by AccountManager. bindPhoneCheck reports whether the
 * user has a phone number, using the local HBUser first and otherwise fetching the current user
 * from AccountApi, storing it, and answering on the main thread. Both getters return null when
 * nobody is logged in, and the Muse variant looks the account's userId up in Realm.
 */
package com.huaban.android.muse.extensions

import com.huaban.android.muse.models.api.User
import io.realm.Realm
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import submodules.huaban.common.Models.HBUser
import submodules.huaban.common.auth.AccountManager
import submodules.huaban.common.auth.ApiClient
import submodules.huaban.common.auth.api.AccountApi

/**
 * The callback runs synchronously when tel is already set, and otherwise runs later, after the
 * network request.
 */
fun HBUser.bindPhoneCheck(resultCallback: (Boolean) -> Unit) {
    if (!(tel.isNullOrEmpty())) {
        resultCallback(true)
        return
    }
    // Phone number not known locally: refresh the user from the server
    val service = ApiClient.createService(AccountApi::class.java)
    service.currentUser
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<HBUser>() {
                override fun onCompleted() {
                }

                // A failed request reports false.
                override fun onError(e: Throwable?) {
                    resultCallback(false)
                }

                override fun onNext(user: HBUser?) {
                    if (user == null) {
                        resultCallback(false)
                        return
                    }

                    // The fetched user replaces the stored one even when it has no phone number.
                    AccountManager.getInstance().saveUser(user)
                    if (!user.tel.isNullOrEmpty()) {
                        resultCallback(true)
                    } else {
                        resultCallback(false)
                    }

                }
            })
}

fun getCurrentHBUser(): HBUser? {
    return if (AccountManager.getInstance().isLoggedIn) {
        AccountManager.getInstance().user
    } else {
        null
    }
}

fun getCurrentMuseUser(realm: Realm): User? =
        if (AccountManager.getInstance().isLoggedIn) {
            realm.userWithId(AccountManager.getInstance().user.userId)
        } else {
            null
        }
