/*
 * Checks the main screen's launch path, its bottom tabs, back-press exit, push-id registration at
 * sign-in, and the new-version prompt. `tab` reaches a bottom-bar button by its index. `shownTab`
 * finds which tab fragment is visible from its `bottom_navigation_tab_<n>` tag. Tests that need a
 * user call `loginAs` before building `MainAppActivity`. The version test seeds the server's
 * config table and lets `ConfigManager` load it first, so the activity sees the newer version when
 * it is set up.
 */
package com.huaban.android.muse.main

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.ViewGroup
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.huaban.android.muse.RobolectricMuseApplication
import com.huaban.android.muse.activities.MainAppActivity
import com.huaban.android.muse.activities.SplashActivity
import com.huaban.android.muse.activities.entrance.EntranceActivity
import com.huaban.android.muse.activities.entrance.LoginActivity
import com.huaban.android.muse.R
import com.huaban.android.muse.loginAs
import com.huaban.android.muse.rebuildView
import com.huaban.android.muse.server
import com.huaban.android.muse.type
import com.huaban.android.muse.snap
import com.huaban.android.muse.utils.ConfigManager
import com.huaban.android.muse.waitFor
import com.google.gson.JsonParser
import com.umeng.message.UmengRegistrar
import kotlinx.android.synthetic.main.activity_main.mMainContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainAppTest {
    /**
     * The bottom bar is the second child of `mMainContainer`. Its children are the tab buttons in
     * the order of the `tabPosition*` constants.
     */
    private fun tab(activity: MainAppActivity, index: Int) =
            (activity.mMainContainer.getChildAt(1) as ViewGroup).getChildAt(index)

    /**
     * `single` throws unless exactly one tag among 0..4 names a fragment that is present and not
     * hidden. A missing fragment yields null, which is not `false`, so it is skipped. The call
     * therefore also asserts that only one tab shows.
     */
    private fun shownTab(activity: AppCompatActivity) = (0..4).single {
        activity.supportFragmentManager.findFragmentByTag("bottom_navigation_tab_$it")?.isHidden == false
    }

    @Test
    fun launcherOpensMainScreenOnDiscover() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // Runs two seconds of the main looper's delayed work, so the splash screen can finish and
        // start the next activity.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS)
        assertTrue(splash.isFinishing)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainAppActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MainAppActivity::class.java, next).setup().get()
        snap(main, "main")
        assertEquals(MainAppActivity.tabPositionDiscover, shownTab(main))
    }

    @Test
    fun loginGatedTabOpensEntranceAndKeepsDiscover() {
        // No user is signed in here, so tapping the message tab opens the entrance screen instead
        // of switching tabs.
        val main = Robolectric.buildActivity(MainAppActivity::class.java).setup().get()
        tab(main, MainAppActivity.tabPositionMessage).performClick()
        assertEquals(EntranceActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(MainAppActivity.tabPositionDiscover, shownTab(main))
    }

    @Test
    fun tabsSetUpTheToolbarOfTheirNewViewWhenItComesBack() {
        loginAs("designer", "design123")
        val main = Robolectric.buildActivity(MainAppActivity::class.java).setup().get()
        // Each tab's toolbar title, and an item of its menu.
        val expected = mapOf(MainAppActivity.tabPositionDiscover to (null to R.id.action_search),
                MainAppActivity.tabPositionRequirement to ("官方项目" to null),
                MainAppActivity.tabPositionMessage to (main.getString(R.string.tab_message) to null),
                MainAppActivity.tabPositionMine to (main.getString(R.string.tab_me) to R.id.action_settings))
        for ((index, shows) in expected) {
            tab(main, index).performClick()
            val fragment = main.supportFragmentManager.findFragmentByTag("bottom_navigation_tab_$index")!!
            // The toolbar is looked up only after `rebuildView`, so the test reads the toolbar of
            // the new view rather than the first one.
            fragment.rebuildView()
            val toolbar = fragment.view!!.findViewById<Toolbar>(R.id.toolbar)
            // If no item id is given, `let` yields null, and `null != true` passes. If the item is
            // found, `false != true` passes. Only a missing item gives `true` and keeps the wait
            // going.
            waitFor { toolbar.title?.toString() == shows.first && shows.second?.let { toolbar.menu.findItem(it) == null } != true }
        }
    }

    @Test
    fun signingInRegistersThisInstallsPushIdWithTheUser() {
        // The main screen is set up before signing in, and the sign-in itself happens on a
        // separate login activity.
        Robolectric.buildActivity(MainAppActivity::class.java).setup()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.editTextUsername, "buyer")
        login.type(R.id.editTextPassword, "buy123")
        login.findViewById<android.view.View>(R.id.buttonLogin).performClick()
        // The push id reaches the server only after sign-in, so the test waits for the buyer's row
        // (`user_id` 2) to gain `registration_id`.
        waitFor { server.find("users", "user_id", 2).has("registration_id") }
        assertEquals(UmengRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()),
                server.find("users", "user_id", 2)["registration_id"].asString)
    }

    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        val main = Robolectric.buildActivity(MainAppActivity::class.java).setup().get()
        main.onBackPressed()
        // 2100 ms is past the two-second window, so the second press starts a new window instead
        // of leaving. Only the third press, with no idle before it, finishes the activity.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun newerVersionAsksOnceUntilNoLongerNotify() {
        // This local `server` is the application's instance, which shadows the imported helper, so
        // the config can be written straight into its `db`.
        val server = RobolectricMuseApplication.server!!
        server.db.add("config", JsonParser.parseString("""{"apps":{"android":{"version":"1.2.0","changelog":"更快","url":"${server.url()}/files/muse.apk"}}}"""))
        ConfigManager.initialized(RuntimeEnvironment.getApplication())
        // `ConfigManager` must hold version 1.2.0 before the main screen is built. Otherwise no
        // prompt would appear at setup.
        waitFor { ConfigManager.getLatestAppVersion()?.version == "1.2.0" }

        Robolectric.buildActivity(MainAppActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        // The neutral button is the choice that should keep later launches silent.
        dialog.getActionButton(DialogAction.NEUTRAL).performClick()

        // Clears the recorded dialogs, so a null latest dialog after the second launch means no
        // new prompt was shown.
        ShadowDialog.reset()
        Robolectric.buildActivity(MainAppActivity::class.java).setup()
        assertNull(ShadowDialog.getLatestDialog())
    }
}
