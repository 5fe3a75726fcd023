/*
 * Sets up the app's shared services once per process: the static context, the account manager, the
 * default Realm configuration, image loading, the activity map and the config manager.
 */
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

open class MuseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = this
        AccountManager.init(this)
        Realm.init(this)
        // Needs Realm.init above; every later Realm.getDefaultInstance uses this schema version.
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().schemaVersion(REALM_SCHEMA_VERSION).build())
        ImageLoader(this).initialize()
        ActivityHashMap.initMap()
        ConfigManager.initialized(this)
    }

    companion object {
        private var appContext: Context? = null

        /**
         * Null until onCreate has run.
         */
        fun getAppContext(): Context? = appContext
    }
}
