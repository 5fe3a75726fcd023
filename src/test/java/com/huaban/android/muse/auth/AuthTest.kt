/*
 * Robolectric tests of the auth module against the stub server: login, a rejected password, and
 * the refresh of an expired token. The test object subscribes itself to EventBus to record
 * LoginEvent, ApiErrorEvent and NeedLoginEvent in arrival order. It also edits the server's tokens
 * table directly to make the stored token look expired or its refresh token unknown. Requests are
 * checked through server.log, which is cleared where only the later requests count.
 */
package com.huaban.android.muse.auth

import com.huaban.android.muse.loginAs
import com.huaban.android.muse.server
import com.huaban.android.muse.waitFor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import submodules.huaban.common.Models.HBUser
import submodules.huaban.common.auth.AccountManager
import submodules.huaban.common.auth.ApiClient
import submodules.huaban.common.auth.ApiErrorEvent
import submodules.huaban.common.auth.LoginEvent
import submodules.huaban.common.auth.NeedLoginEvent
import submodules.huaban.common.auth.api.AccountApi

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    /**
     * A getter rather than a stored value, since the application resets the AccountManager
     * singleton for each test.
     */
    private val account get() = AccountManager.getInstance()
    private val events = mutableListOf<Any>()

    @Subscribe fun on(e: LoginEvent) { events += e }
    @Subscribe fun on(e: ApiErrorEvent) { events += e }
    @Subscribe fun on(e: NeedLoginEvent) { events += e }

    @Before
    fun setUp() {
        // Registered before each test and unregistered after it, so events from one test never
        // land in another test's list.
        EventBus.getDefault().register(this)
        // The refresh cooldown is process-wide: let each test refresh afresh.
        ApiClient::class.java.getDeclaredField("lastRefreshTime").apply { isAccessible = true }.set(null, 0L)
    }

    @After
    fun tearDown() = EventBus.getDefault().unregister(this)

    /** The current user, fetched with the stored token. */
    private fun fetchMe(service: AccountApi = ApiClient.createService(AccountApi::class.java)): Pair<HBUser?, Throwable?> {
        var result: Pair<HBUser?, Throwable?>? = null
        // Either callback fills result; waitFor then returns, or throws after its ten seconds if
        // neither fires.
        service.currentUser.subscribe({ result = it to null }, { result = null to it })
        waitFor { result != null }
        return result!!
    }

    /** Makes the server see the stored access token as expired. */
    private fun expireToken() = server.table("tokens").forEach { it.asJsonObject.addProperty("expires_at", 0) }

    @Test
    fun loginStoresTokenAndUserAndPostsLoginEvent() {
        val user = loginAs("designer", "design123")
        assertEquals(1L, user.userId)
        assertEquals(server.table("tokens")[0].asJsonObject["access_token"].asString, account.token.accessToken)
        assertEquals("designer", account.user.username)
        assertTrue(account.isLoggedIn)
        // single() also proves that no ApiErrorEvent or second event came with the login.
        assertTrue(events.single() is LoginEvent)
    }

    @Test
    fun wrongPasswordFailsTheCallerWithTheServersError() {
        // loginAs rethrows the error its subscription got; runCatching keeps that error for the
        // check.
        val error = runCatching { loginAs("designer", "wrong") }.exceptionOrNull()
        assertNotNull(error)
        assertEquals("用户名或密码错误", (events.single() as ApiErrorEvent).error.msg)
        assertFalse(account.isLoggedIn)
        assertNull(account.token)
    }

    @Test
    fun expiredTokenIsRefreshedOnceAndTheCallRetried() {
        loginAs("buyer", "buy123")
        val old = account.token.accessToken
        expireToken()
        server.log.clear()
        val service = ApiClient.createService(AccountApi::class.java)
        val (user, error) = fetchMe(service)
        assertNull(error)
        assertEquals("buyer", user!!.username)
        // Exactly three requests: the rejected call, one refresh, and one retry of the same call.
        assertEquals(listOf("GET /users/me", "POST /oauth/access_token", "GET /users/me"), server.log)
        assertNotEquals(old, account.token.accessToken)
        // single() shows that the refresh replaced the stored token row rather than adding one.
        assertEquals(account.token.accessToken, server.table("tokens").single().asJsonObject["access_token"].asString)
        // The same service's next request carries the new token at once.
        assertNull(fetchMe(service).second)
        assertEquals("GET /users/me", server.log.last())
        // Four in all: the second fetch neither refreshed again nor was retried.
        assertEquals(4, server.log.size)
    }

    @Test
    fun failedRefreshAsksForLoginAgain() {
        loginAs("buyer", "buy123")
        expireToken()
        // The refresh token is no longer known to the server either.
        server.table("tokens").forEach { it.asJsonObject.addProperty("refresh_token", "revoked") }
        // The fetch's own result is not checked; the test passes once a NeedLoginEvent arrives.
        fetchMe()
        waitFor { events.any { it is NeedLoginEvent } }
    }
}
