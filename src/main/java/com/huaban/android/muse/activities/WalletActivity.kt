/*
 * Shows the signed-in user's wallet balance and a paged list of transfers, and opens a withdrawal
 * flow from a checkout button. onCreate fetches the balance through refreshTotalMoney and the
 * first transfer page through initCashFlow. The shared transferList is handed to the adapter and
 * each page is appended to it. Pull-to-refresh resets the page number and the list and reloads
 * both requests. Scrolling near the end asks for the next page only while mCanLoadMore is true and
 * mLoading is false. The checkout button is shown only when the balance text parses as a positive
 * number.
 */
package com.huaban.android.muse.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.huaban.android.muse.R
import com.huaban.android.muse.adapters.TransferAdapter
import com.huaban.android.muse.extensions.bindPhoneCheck
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.extensions.getCurrentHBUser
import com.huaban.android.muse.models.api.Transfer
import com.huaban.android.muse.models.api.Wallet
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.services.apis.WalletAPI
import kotlinx.android.synthetic.main.activity_wallet.*
import org.jetbrains.anko.onClick
import retrofit2.Call
import retrofit2.Response
import submodules.huaban.common.Models.HBUser

class WalletActivity : BaseActivity() {

    /**
     * Page number sent to walletHistory: it starts at 1, the more-listener increments it, refresh
     * resets it, and a failed request steps it back.
     */
    var mPageNum = 1
    var transferList: ArrayList<Transfer> = arrayListOf()
    /**
     * Set while a walletHistory request is in flight, so the more-listener cannot ask for the same
     * page twice.
     */
    var mLoading: Boolean = true
    /**
     * Turns false when a page comes back null or empty, which stops further page requests; only a
     * later load that returns items sets it true again.
     */
    var mCanLoadMore: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)

        val titleName: String = getString(R.string.me_wallet)
        initDefaultTitle(titleName)

        refreshTotalMoney()

        initCashFlow()
        initCheckOutBtn()
    }

    private fun initCheckOutBtn() {
        // The progress dialog stays up until bindPhoneCheck calls back. A true result opens
        // WithdrawActivity, and otherwise the user goes to BindPhoneActivity.
        checkOutBtn.onClick {
            val dialog = MaterialDialog.Builder(this@WalletActivity)
                    .title("请稍后")
                    .content("操作中")
                    .progress(true, 0)
                    .show()

            val hbUser: HBUser? = getCurrentHBUser()
            if (hbUser != null) {
                hbUser.bindPhoneCheck({
                    dialog.dismiss()
                    if(it) {
                        val intent = Intent(this@WalletActivity, WithdrawActivity::class.java)
                        startActivity(intent)
                    } else {
                        startActivity(Intent(this@WalletActivity, BindPhoneActivity::class.java))
                    }
                })
            }
        }
    }


    private fun initCashFlow() {
        // Clearing the list and restarting at page 1 keeps the old pages from being appended a
        // second time; the balance is reloaded alongside.
        mCashFlowRV.setRefreshListener {
            mPageNum = 1
            transferList.clear()
            loadCashFlow()
            refreshTotalMoney()
        }
        mCashFlowRV.setupMoreListener({ _, _, _ ->
            if (mCanLoadMore && !mLoading) {
                mPageNum++
                loadCashFlow()
            }
        }, 1)
        // The adapter receives this same transferList instance, which the loads below keep
        // appending to.
        mCashFlowRV.setAdapter(TransferAdapter(this@WalletActivity, transferList))
        mCashFlowRV.setLayoutManager(LinearLayoutManager(this@WalletActivity))

        loadCashFlow()

    }

    private fun loadCashFlow() {
        mLoading = true
        ApiClient.RetrofitProvider
                .create(WalletAPI::class.java)
                .walletHistory(mPageNum)
                .enqueueWithBlock {
                    t: Throwable?, response: Response<List<Transfer>>?, call: Call<List<Transfer>>? ->
                    if (isFinishing) return@enqueueWithBlock

                    if (t == null) {
                        mLoading = false
                        mCashFlowRV.hideMoreProgress()

                        val transfers: List<Transfer>? = response?.body()
                        // A null or empty body counts as the last page, so later scrolls stop
                        // requesting more.
                        if (transfers != null && transfers.size > 0) {
                            transferList.addAll(transfers)
                            (mCashFlowRV.adapter as TransferAdapter).setData(transferList)
                            mCanLoadMore = true
                        } else {
                            mCanLoadMore = false
                        }
                    } else {
                        // The page failed, so the next load asks for it again.
                        mPageNum--
                        mLoading = false
                        mCashFlowRV.setRefreshing(false)
                    }
                }
    }

    private fun refreshTotalMoney() {
        ApiClient.RetrofitProvider
                .create(WalletAPI::class.java)
                .walletInfo()
                .enqueueWithBlock {
                    t: Throwable?, response: Response<Wallet>?, call: Call<Wallet>? ->
                    if (isFinishing) return@enqueueWithBlock

                    if (t == null) {
                        if (response != null && response.isSuccessful) {
                            // The amount is turned into text here, and updateWalletInfo parses it
                            // again to decide whether the button is shown.
                            updateWalletInfo("${response.body().money}")
                        } else {
                            updateWalletInfo()
                        }

                    } else {
                        updateWalletInfo()
                    }
                }

    }

    /**
     * Called with no argument, it shows the data-error string, which fails toFloat and so hides
     * the button.
     */
    private fun updateWalletInfo(totalMoneyCount: String = getString(R.string.common_data_error)) {
        totalMoney.setText(totalMoneyCount)
        try {
            // For example, "0" or "-5.5" hides the button and "12.50" shows it; text that is not a
            // number throws and lands in the catch.
            if (totalMoneyCount.toFloat() <= 0) {
                checkOutBtn.setVisibility(View.GONE)
            } else {
                checkOutBtn.setVisibility(View.VISIBLE)
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            checkOutBtn.setVisibility(View.GONE)
        }
    }


}
