package com.huaban.android.muse.wallet

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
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

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WalletTest {
    private val balance get() = server.find("wallets", "user_id", 1)["money"].asDouble

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The wallet, then its withdraw button, as the designer; the form once it knows the balance. */
    private fun openWithdraw(): WithdrawActivity {
        loginAs("designer", "design123")
        val wallet = Robolectric.buildActivity(WalletActivity::class.java).setup().get()
        val button = wallet.findViewById<View>(R.id.checkOutBtn)
        waitFor { button.visibility == View.VISIBLE }
        button.performClick()
        val form = next(WithdrawActivity::class.java)
        waitFor { form.findViewById<View>(R.id.maxTipTV).visibility == View.VISIBLE }
        return form
    }

    private fun WithdrawActivity.submit(money: String) {
        findViewById<EditText>(R.id.moneyInput).setText(money)
        findViewById<EditText>(R.id.accountInput).setText("designer@alipay.example")
        findViewById<View>(R.id.withDrawBtn).performClick()
    }

    @Test
    fun walletShowsTheSeededBalanceAndHistoryNewestFirst() {
        loginAs("designer", "design123")
        val wallet = Robolectric.buildActivity(WalletActivity::class.java).setup().get()
        waitFor { wallet.transferList.size == 3 && wallet.text(R.id.totalMoney).isNotEmpty() }
        assertEquals("1280.5", wallet.text(R.id.totalMoney))
        assertEquals(listOf("withdrow", "income", "income"), wallet.transferList.map { it.type })
        val list = wallet.findViewById<SuperRecyclerView>(R.id.mCashFlowRV)
        assertEquals(3, (list.adapter as TransferAdapter).itemCount)
        snap(wallet, "wallet")
    }

    @Test
    fun withdrawalWithinTheBalanceLowersItAndAddsAnEntry() {
        val form = openWithdraw()
        form.submit("280.5")
        val success = next(SuccessActivity::class.java)
        assertEquals(1000.0, balance, 0.001)
        val entry = server.table("transfers").last() as JsonObject
        assertEquals(listOf("withdrow", "280.5", "designer@alipay.example"), listOf("type", "money", "account_id").map { entry[it].asString })
        assertEquals("￥280.50", success.text(R.id.successTitle))
        assertEquals("提现申请已提交", success.text(R.id.subtitle))
        snap(success, "wallet-withdrawn")
    }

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
        val transfers = server.table("transfers").size()
        EventBus.getDefault().register(this)
        try {
            form.submit("500")
            waitFor { ShadowToast.getTextOfLatestToast() != null }
        } finally {
            EventBus.getDefault().unregister(this)
        }
        assertEquals(listOf("提现金额超出余额"), errors)
        assertEquals("提现失败", ShadowToast.getTextOfLatestToast())
        assertEquals(100.0, balance, 0.001)
        assertEquals(transfers, server.table("transfers").size())
    }

    @Test
    fun anEmptyAmountIsRefusedByTheForm() {
        val form = openWithdraw()
        form.submit("")
        assertEquals(form.getString(R.string.withdraw_money_hint), ShadowToast.getTextOfLatestToast())
        assertEquals(false, server.log.any { it.startsWith("POST /api/v1/wallet") })
    }
}
