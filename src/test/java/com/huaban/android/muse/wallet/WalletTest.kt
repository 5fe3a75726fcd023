/*
 * Robolectric tests for the wallet screen and the withdraw form, run against the fake `server`.
 * They cover the balance and history, a history page that failed and is asked for again, and
 * withdrawals that succeed, are refused by the server, fail at the gateway, or are stopped by the
 * form. `openWithdraw` brings the designer to a loaded form and `submit` fills and sends it.
 * `offline` points `muse.api.host` at a closed port for one block and restores it afterwards.
 * Assertions compare the screens and toasts with the server's wallet and transfer tables, read
 * afresh through `balance`.
 */
package com.huaban.android.muse.wallet

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.huaban.android.muse.R
import com.huaban.android.muse.next
import com.huaban.android.muse.server
import com.huaban.android.muse.activities.SuccessActivity
import com.huaban.android.muse.activities.WalletActivity
import com.huaban.android.muse.activities.WithdrawActivity
import com.huaban.android.muse.adapters.TransferAdapter
import com.huaban.android.muse.loginAs
import com.huaban.android.muse.snap
import com.huaban.android.muse.waitFor
import com.malinskiy.superrecyclerview.OnMoreListener
import com.malinskiy.superrecyclerview.SuperRecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import submodules.huaban.common.auth.ApiErrorEvent
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WalletTest {
    /**
     * Re-read on every access, so it gives the server's value after each request. User 1 is the
     * designer's wallet: withdrawing 280.5 as the designer takes it from 1280.5 to 1000.
     */
    private val balance get() = server.find("wallets", "user_id", 1)["money"].asDouble

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The wallet, then its withdraw button, as the designer; the form once it knows the balance. */
    private fun openWithdraw(): WithdrawActivity {
        loginAs("designer", "design123")
        val wallet = Robolectric.buildActivity(WalletActivity::class.java).setup().get()
        val button = wallet.findViewById<View>(R.id.checkOutBtn)
        // The withdraw button becomes visible only after the wallet has loaded, and pressing it
        // earlier would not reach the form.
        waitFor { button.visibility == View.VISIBLE }
        button.performClick()
        val form = next(WithdrawActivity::class.java)
        waitFor { form.findViewById<View>(R.id.maxTipTV).visibility == View.VISIBLE }
        return form
    }

    /** Runs block while the app's API host is down: its requests are refused. */
    private fun offline(block: () -> Unit) {
        // `ServerSocket(0)` binds a free port, and `use` closes it at once, leaving an address
        // nothing listens on. The `finally` puts the fake server's URL back even if the block
        // throws, so later requests do not hit the closed port.
        System.setProperty("muse.api.host", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        try {
            block()
        } finally {
            System.setProperty("muse.api.host", server.url())
        }
    }

    /**
     * Only the amount varies; the account is always the same. Pressing the button sends the form.
     */
    private fun WithdrawActivity.submit(money: String) {
        findViewById<EditText>(R.id.moneyInput).setText(money)
        findViewById<EditText>(R.id.accountInput).setText("designer@alipay.example")
        findViewById<View>(R.id.withDrawBtn).performClick()
    }

    @Test
    fun walletShowsTheSeededBalanceAndHistoryNewestFirst() {
        loginAs("designer", "design123")
        val wallet = Robolectric.buildActivity(WalletActivity::class.java).setup().get()
        // Both the history and the balance text must have arrived before anything is asserted.
        waitFor { wallet.transferList.size == 3 && wallet.text(R.id.totalMoney).isNotEmpty() }
        assertEquals("1280.5", wallet.text(R.id.totalMoney))
        // Newest first: the withdrawal comes before the two incomes.
        assertEquals(listOf("withdrow", "income", "income"), wallet.transferList.map { it.type })
        val list = wallet.findViewById<SuperRecyclerView>(R.id.mCashFlowRV)
        assertEquals(3, (list.adapter as TransferAdapter).itemCount)
        snap(wallet, "wallet")
    }

    @Test
    fun aHistoryPageThatFailedToLoadIsAskedForAgain() {
        loginAs("designer", "design123")
        // 30 older entries more: the history takes a page of 30 and one of 3.
        for (i in 1..30) server.table("transfers").add(JsonParser.parseString("{\"user_id\": 1, \"type\": \"income\", \"money\": $i, \"created_at\": ${1600000000 + i}}"))
        val wallet = Robolectric.buildActivity(WalletActivity::class.java).setup().get()
        waitFor { wallet.transferList.size == 30 }
        val list = wallet.findViewById<SuperRecyclerView>(R.id.mCashFlowRV)
        // The private `mOnMoreListener` is read by reflection so the page request can be fired
        // directly, without scrolling. This throws if the library's field is named differently.
        val more = SuperRecyclerView::class.java.getDeclaredField("mOnMoreListener").apply { isAccessible = true }.get(list) as OnMoreListener
        offline {
            // The arguments are 30 items in all, 1 item before "more" and 29 as the last visible
            // position. While offline the request fails, and the wait ensures the loading flag was
            // cleared rather than left set.
            more.onMoreAsked(30, 1, 29)
            waitFor { !wallet.mLoading }
        }
        // Asked again with the host restored, the same page now loads. The last three amounts, 3,
        // 2 and 1, are the oldest of the added rows.
        more.onMoreAsked(30, 1, 29)
        waitFor { wallet.transferList.size == 33 }
        assertEquals(listOf(3.0, 2.0, 1.0), wallet.transferList.takeLast(3).map { it.money })
    }

    @Test
    fun withdrawalWithinTheBalanceLowersItAndAddsAnEntry() {
        val form = openWithdraw()
        form.submit("280.5")
        val success = next(SuccessActivity::class.java)
        // 1280.5 − 280.5 = 1000.0.
        assertEquals(1000.0, balance, 0.001)
        val entry = server.table("transfers").last() as JsonObject
        assertEquals(listOf("withdrow", "280.5", "designer@alipay.example"), listOf("type", "money", "account_id").map { entry[it].asString })
        // The amount is shown with the yuan sign and two decimals: 280.5 becomes `￥280.50`.
        assertEquals("￥280.50", success.text(R.id.successTitle))
        assertEquals("提现申请已提交", success.text(R.id.subtitle))
        snap(success, "wallet-withdrawn")
    }

    /**
     * Holds the messages of every `ApiErrorEvent` received while this test instance is registered
     * on the default `EventBus`. JUnit makes a new instance for each test, so the list starts
     * empty each time.
     */
    private val errors = arrayListOf<String>()

    @Subscribe
    fun onApiError(event: ApiErrorEvent) {
        errors.add(event.error.msg)
    }

    @Test
    fun withdrawalAboveTheBalanceIsRefusedByTheServer() {
        val form = openWithdraw()
        // Meanwhile the balance fell elsewhere; the form still knows the old one.
        server.find("wallets", "user_id", 1).addProperty("money", 100.0)
        // The row count before submitting, used to prove no transfer was added.
        val transfers = server.table("transfers").size()
        // Registered only around the submit. The `finally` unregisters it even when the wait
        // fails, so no later test keeps this subscriber on the shared bus.
        EventBus.getDefault().register(this)
        try {
            form.submit("500")
            waitFor { ShadowToast.getTextOfLatestToast() != null }
        } finally {
            EventBus.getDefault().unregister(this)
        }
        // The server's refusal reaches the bus exactly once with its own message, while the form
        // shows only its generic failure toast.
        assertEquals(listOf("提现金额超出余额"), errors)
        assertEquals("提现失败", ShadowToast.getTextOfLatestToast())
        assertEquals(100.0, balance, 0.001)
        assertEquals(transfers, server.table("transfers").size())
    }

    @Test
    fun aWithdrawalTheGatewayFailsShowsTheFailure() {
        val form = openWithdraw()
        // The fake server answers 502 for the wallet path from now on, so the withdrawal request
        // fails before reaching the wallet logic.
        server.gateway["/api/v1/wallet"] = 502
        form.submit("100")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("提现失败", ShadowToast.getTextOfLatestToast())
        // A failed withdrawal keeps the form open and leaves the balance at its seeded 1280.5.
        assertEquals(false, form.isFinishing)
        assertEquals(1280.5, balance, 0.001)
    }

    @Test
    fun anEmptyOrBarePointAmountIsRefusedByTheForm() {
        val form = openWithdraw()
        // An empty amount is caught by the form, which toasts the amount hint.
        form.submit("")
        assertEquals(form.getString(R.string.withdraw_money_hint), ShadowToast.getTextOfLatestToast())
        // A lone decimal point, on leaving the field and on submitting.
        form.findViewById<EditText>(R.id.moneyInput).apply { setText("."); onFocusChangeListener.onFocusChange(this, false) }
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.maxTipTV).visibility)
        form.submit(".")
        // Two toasts in all: one for the empty amount and one for the lone point on submit. Losing
        // focus adds none, and the log shows no withdrawal was posted.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(form.getString(R.string.withdraw_money_hint), ShadowToast.getTextOfLatestToast())
        assertEquals(false, server.log.any { it.startsWith("POST /api/v1/wallet") })
    }
}
