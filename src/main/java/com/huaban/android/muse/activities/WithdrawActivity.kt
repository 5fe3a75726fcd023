/*
 * Lets the user withdraw wallet money to an account: it loads the balance, keeps the amount input
 * within it, checks the form and submits a transfer. The balance from walletInfo is stored in
 * mTotalMoney, which both the focus listener and the submit handler read as the upper bound.
 * showMaxTip and showOverTip each leave exactly one of the two tip views visible. Each network
 * callback checks isFinishing first, and a successful transfer opens SuccessActivity and finishes
 * this screen.
 */
package com.huaban.android.muse.activities

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.huaban.android.muse.R
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.extensions.formatPrice
import com.huaban.android.muse.services.apis.WalletAPI
import kotlinx.android.synthetic.main.activity_withdraw.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class WithdrawActivity : BaseActivity() {

    /**
     * Holds 0.0 until walletInfo succeeds, so until then any positive amount counts as over the
     * balance.
     */
    private var mTotalMoney = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the init calls below, because they reach views through
        // synthetic properties.
        setContentView(R.layout.activity_withdraw)

        val title = getString(R.string.withdraw_title)
        this.initDefaultTitle(title)

        this.initTotalMoney()
        this.initMoneyInput()
        this.initBtn()
    }

    private fun initTotalMoney() {
        val api = ApiClient.RetrofitProvider.createService(WalletAPI::class.java)

        api.walletInfo().enqueueWithBlock { throwable, response, call ->
            if (!isFinishing) {
                // A failed balance load shows an error and closes the screen; this let block
                // yields Unit, so the response branch after the elvis does not run.
                throwable?.let {
                    Toast.makeText(this, getString(R.string.common_data_error), Toast.LENGTH_SHORT).show()
                    this.finish()
                } ?: response?.let {
                    if (it.isSuccessful) {
                        mTotalMoney = it.body().money
                        this.showMaxTip()
                    }
                }
            }
        }
    }

    private fun showMaxTip() {
        this.maxTipTV.text = getString(R.string.withdraw_money_tip, mTotalMoney)
        this.maxTipTV.visibility = View.VISIBLE

        this.overTipTV.visibility = View.GONE
    }

    private fun showOverTip() {
        this.maxTipTV.visibility = View.GONE
        this.overTipTV.visibility = View.VISIBLE
    }

    private fun initMoneyInput() {
        this.moneyInput.onFocusChangeListener =
                View.OnFocusChangeListener { v, hasFocus ->
                    // On leaving the field, clamp an amount above the balance to the balance
                    if (!hasFocus && !TextUtils.isEmpty(moneyInput.text.toString()) && (moneyInput.text.toString().toDoubleOrNull() ?: 0.0) > mTotalMoney) {
                        this.showOverTip()

                        // Example: with a balance of 50.0, typing 80 and leaving the field shows
                        // the over tip and replaces the text with 50.0; text such as abc parses to
                        // 0.0 and shows the max tip instead.
                        moneyInput.setText(mTotalMoney.toString())
                    } else {
                        this.showMaxTip()
                    }
                }
    }

    private fun initBtn() {
        this.withDrawBtn.onClick {
            val moneyStr = moneyInput.text.toString()

            // The checks run in order and stop at the first failure: a missing or unparsable
            // amount, then an amount above the balance, then an empty account.
            if (TextUtils.isEmpty(moneyStr) || moneyStr.toDoubleOrNull() == null) {
                Toast.makeText(this@WithdrawActivity, R.string.withdraw_money_hint, Toast.LENGTH_SHORT).show()
                return@onClick
            }

            val money = moneyStr.toDouble()

            if (money > mTotalMoney) {
                Toast.makeText(this@WithdrawActivity, R.string.withdraw_money_over_tip, Toast.LENGTH_SHORT).show()
                return@onClick
            }

            val account = accountInput.text.toString()

            if (TextUtils.isEmpty(account)) {
                Toast.makeText(this@WithdrawActivity, R.string.withdraw_account_hint, Toast.LENGTH_SHORT).show()
                return@onClick
            }

            // The account text goes in as the account_id of an alipay transfer, and the amount is
            // passed as a separate argument.
            val payload = HashMap<String, String>()
            payload["type"] = "alipay"
            payload["account_id"] = account

            val api = ApiClient.RetrofitProvider.createService(WalletAPI::class.java)
            api.walletTransfer(money, payload).enqueueWithBlock { throwable, response, call ->
                if (!isFinishing) {
                    // A network failure and a non-successful response show the same
                    // withdraw-failed toast and leave the form open for another try.
                    throwable?.let {
                        toast(R.string.withdraw_failed)
                    } ?: response?.let {
                        if (it.isSuccessful) {
                            val subtitle = getString(R.string.success_withdraw_subtitle)
                            val amountStr = money.formatPrice()
                            val actionText = getString(R.string.success_withdraw_btn)
                            val tip = getString(R.string.success_withdraw_tip)
                            val actionTip = getString(R.string.success_withdraw_btn)
                            // The amount is shown through formatPrice, and finishing afterwards
                            // takes this form off the back stack.
                            SuccessActivity.start(this, actionText, amountStr, subtitle, tip, actionTip)
                            this.finish()
                        } else {
                            toast(R.string.withdraw_failed)
                        }
                    }
                }
            }

        }
    }

}
