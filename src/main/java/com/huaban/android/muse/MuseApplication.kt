package com.huaban.android.muse

import android.app.Application
import android.content.Context
import com.huaban.android.muse.extensions.ImageLoader
import com.huaban.android.muse.extensions.REALM_SCHEMA_VERSION
import com.huaban.android.muse.utils.ActivityHashMap
import com.huaban.android.muse.utils.ConfigManager
import io.realm.Realm
import io.realm.RealmConfiguration
import submodules.huaban.common.auth.AccountManager
import submodules.huaban.common.auth.ApiClient

open class MuseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = this
        AccountManager.init(this)
        ApiClient.setClientCredentials(CLIENT_ID, CLIENT_SECRET)
        ApiClient.setUserAgent("Muse Android ${packageManager.getPackageInfo(packageName, 0).versionName}")
        Realm.init(this)
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().schemaVersion(REALM_SCHEMA_VERSION).build())
        ImageLoader(this).initialize()
        ActivityHashMap.initMap()
        ConfigManager.initialized(this)
    }

    companion object {
        private const val CLIENT_ID = "muse_android"
        private const val CLIENT_SECRET = "muse_android_secret"
        private var appContext: Context? = null

        fun getAppContext(): Context? = appContext
    }
}
