/*
 * Drives the sign-in, sign-out, phone binding, linked account, notification switch and "me" tab
 * screens under Robolectric, and checks each result both on screen and in the `server` tables.
 * Most tests start from `loginAs` or a login screen and then build one activity. They act through
 * the `click` and `type` helpers, and use `waitFor` wherever the result only shows up later.
 * `account` reads the `AccountManager` singleton that the login and logout flows change. `WALLET`
 * is the balance subtitle the "me" tab should show.
 */
package com.huaban.android.muse.entrance

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.huaban.android.muse.R
import com.huaban.android.muse.type
import com.huaban.android.muse.next
import com.huaban.android.muse.server
import com.huaban.android.muse.activities.*
import com.huaban.android.muse.activities.entrance.EntranceActivity
import com.huaban.android.muse.activities.entrance.LoginActivity
import com.huaban.android.muse.fragments.MeFragment
import com.huaban.android.muse.loginAs
import com.huaban.android.muse.snap
import com.huaban.android.muse.waitFor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import submodules.huaban.common.auth.AccountManager

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EntranceTest {
    /**
     * A getter, so `AccountManager.getInstance()` runs on every access and does not hold one
     * instance from when the test class was built.
     */
    private val account get() = AccountManager.getInstance()

    /**
     * Looks the view up on every call and returns `performClick`'s Boolean. The result is unused
     * here.
     */
    private fun Activity.click(id: Int) = findViewById<android.view.View>(id).performClick()

    @Test
    fun loginFromEntranceClosesItLoggedIn() {
        val entrance = Robolectric.buildActivity(EntranceActivity::class.java).setup().get()
        entrance.click(R.id.buttonLogin)
        val login = next(LoginActivity::class.java)
        login.type(R.id.editTextUsername, "designer")
        login.type(R.id.editTextPassword, "design123")
        snap(login, "entrance-login")
        login.click(R.id.buttonLogin)
        // Waits on the login screen's own finishing before the asserts below, because the
        // entrance, the account and the toast are all checked after it.
        waitFor { login.isFinishing }
        assertTrue(entrance.isFinishing)
        assertEquals("designer", account.user.username)
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun socialLoginReportsTheUnavailablePlatform() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.buttonWeibo)
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast())
        // One check covers both: the screen stays open and no user is signed in.
        assertFalse(login.isFinishing || account.isLoggedIn)
    }

    @Test
    fun logoutFromSettingsClearsTokenAndUser() {
        loginAs("buyer", "buy123")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.click(R.id.logoutBtn)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        assertTrue(settings.isFinishing)
        // Read back from storage too: the getters fall back to it while their fields are empty.
        assertNull(account.token)
        assertNull(account.user)
    }

    @Test
    fun bindPhoneWithTheIssuedCaptcha() {
        loginAs("buyer", "buy123")
        val bind = Robolectric.buildActivity(BindPhoneActivity::class.java).setup().get()
        bind.type(R.id.editTextPhone, "13900000002")
        bind.click(R.id.buttonCaptcha)
        // The captcha exists only as a row the server writes, so the test waits for exactly one
        // row before reading it.
        waitFor { server.table("captchas").size() == 1 }
        val captcha = server.table("captchas")[0].asJsonObject["captcha"].asString
        bind.type(R.id.editTextPassword, "buy123")
        // A wrong captcha binds nothing and leaves the screen open.
        bind.type(R.id.editTextCaptcha, if (captcha == "000000") "111111" else "000000")
        bind.click(R.id.buttonBind)
        waitFor { ShadowToast.getTextOfLatestToast() == "绑定失败" }
        bind.type(R.id.editTextCaptcha, captcha)
        snap(bind, "entrance-bind-phone")
        bind.click(R.id.buttonBind)
        waitFor { bind.isFinishing }
        assertEquals("13900000002", account.user.tel)
        // The buyer is expected to be the users row with `user_id` 2, so the new number must reach
        // both the cached user and the server.
        assertEquals("13900000002", server.find("users", "user_id", 2)["tel"].asString)
    }

    @Test
    fun accountScreenUnbindsABoundServiceAndCannotBindWithoutThePlatform() {
        loginAs("designer", "design123")
        val screen = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.accountList)
        // Builds a fresh row view with no recycled view each time, so the subtitle reflects the
        // adapter's current data rather than a stale view.
        fun state(row: Int) = list.adapter.getView(row, null, list).findViewById<TextView>(R.id.menuSubtitle).text.toString()
        assertEquals(listOf("已绑定", "未绑定"), listOf(state(0), state(1)))
        snap(screen, "entrance-account")
        // Row 1 is the unbound service. Binding it fails at once, and the failure toast is checked
        // with no wait.
        list.performItemClick(null, 1, 1)
        assertEquals("绑定失败", ShadowToast.getTextOfLatestToast())
        // Row 0 is bound, so clicking it unbinds. The designer (`user_id` 1) must then have an
        // empty `bindings` array.
        list.performItemClick(null, 0, 0)
        waitFor { state(0) == "未绑定" }
        assertEquals(0, server.find("users", "user_id", 1).getAsJsonArray("bindings").size())
    }

    @Test
    fun notificationSettingsSaveASwitch() {
        loginAs("buyer", "buy123")
        val screen = Robolectric.buildActivity(NotificationSettingsActivity::class.java).setup().get()
        val chat = screen.findViewById<Switch>(R.id.switchChat)
        // The switch is only checked once the saved settings have loaded, so clicking earlier
        // could flip an unloaded state.
        waitFor { chat.isChecked }
        chat.performClick()
        waitFor { server.find("push_settings", "user_id", 2)["private"].asInt == 0 }
        // Only the chat switch moved: `private` goes to 0 while `notification` stays 1.
        assertEquals(1, server.find("push_settings", "user_id", 2)["notification"].asInt)
        assertFalse(chat.isChecked)
        snap(screen, "entrance-notification-settings")
    }

    @Test
    fun meTabShowsUserAndWalletAndItsRowsOpenTheirScreens() {
        loginAs("designer", "design123")
        val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val me = MeFragment.newInstance()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, me).commitNow()
        // `me.view!!` is non-null here because `commitNow` ran the fragment's view creation
        // synchronously.
        val list = me.view!!.findViewById<ListView>(R.id.settingList)
        fun subtitle(row: Int) = list.adapter.getView(row, null, list).findViewById<TextView>(R.id.menuSubtitle).text.toString()
        // The cached user and then the fetched one each rebuild the rows and fetch the wallet.
        waitFor { list.adapter != null && subtitle(1) == WALLET }
        // Row 0's title is the signed-in username, and row 1's subtitle is the wallet balance.
        assertEquals("designer", (list.adapter.getItem(0) as com.huaban.android.muse.models.Menu).title)
        snap(host, "entrance-me")
        // Row 3 opens the collections screen, and the toolbar's publish action opens the service
        // publishing screen.
        list.performItemClick(null, 3, 3)
        next(CollectionsActivity::class.java)
        val toolbar = me.view!!.findViewById<Toolbar>(R.id.toolbar)
        toolbar.menu.performIdentifierAction(R.id.action_publish, 0)
        next(PublishServiceActivity::class.java)
    }

    companion object {
        const val WALLET = "￥1280.50"
    }
}
