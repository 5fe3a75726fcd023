package com.huaban.android.muse

import com.facebook.soloader.SoLoader
import muse.stub.StubServer
import org.greenrobot.eventbus.EventBus
import submodules.huaban.common.auth.AccountManager

/**
 * The app's own application class as Robolectric runs it: Fresco's native loader is put in test
 * mode, and without a muse.api.host setting a stub server is started in this process for it.
 */
class RobolectricMuseApplication : MuseApplication() {

    override fun onCreate() {
        SoLoader.setInTestMode()
        // Each Robolectric sandbox has its own classes: one started here serves only its own.
        if (server == null && (System.getProperty("muse.api.host") == null || System.getProperty("muse.stub.inprocess") != null)) {
            server = StubServer.start(0)
            System.setProperty("muse.stub.inprocess", "true")
        }
        server?.let {
            System.setProperty("muse.api.host", it.url())
            it.reset()
        }
        // A new install: the account manager singleton starts again on this application's storage.
        AccountManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Nor do the screens of earlier tests still receive its events.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        super.onCreate()
    }

    companion object {
        var server: StubServer? = null
    }
}
