/*
 * Steps through the purchase with mStep and one toolbar action. Each tap of the action calls next,
 * which reads the current fragment, swaps in the next one and renames the action. mOrder carries
 * the order between steps. The second step merges its title, description and files into a copy and
 * sends that copy as a create or an update.
 */
package com.huaban.android.muse.activities

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import com.huaban.android.muse.R
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.extensions.showProgressDialog
import com.huaban.android.muse.fragments.PurchaseFirstFragment
import com.huaban.android.muse.fragments.PurchaseSecondFragment
import com.huaban.android.muse.fragments.PurchaseThirdFragment
import com.huaban.android.muse.models.api.Order
import com.huaban.android.muse.models.api.jsonToOrder
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.services.apis.OrderAPI
import org.jetbrains.anko.find
import org.jetbrains.anko.toast

/**
 * Buying a service in three steps: quantities and the urgent option, then the requirement (title,
 * description, images), then the order is placed and a done page shows. Opened with the order
 * JSON under EXTRA_ORDER; with EXTRA_ONLY_BUYER_SHOW the buyer edits an order already placed, and
 * the last step updates it instead.
 */
class OrderPurchaseActivity : BaseActivity() {

    companion object {
        val EXTRA_ORDER = "extra_order"
        val EXTRA_ONLY_BUYER_SHOW = "extra_only_buyer_show"
    }

    var mOrder: Order = Order()
    /**
     * 0 for quantities, 1 for the requirement, 2 for the done page.
     */
    var mStep = 0
    val mFirstFragment by lazy { PurchaseFirstFragment.newInstance(intent.getStringExtra(EXTRA_ORDER).jsonToOrder()) }
    /**
     * Lazy, so it is built from mOrder only on its first use in step 0, after mOrder is set from
     * the first fragment; reading it earlier would build it from the empty Order.
     */
    val mSecondFragment by lazy { PurchaseSecondFragment.newInstance(mOrder) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_only_fragment)
        initDefaultTitle(getString(R.string.purchase_title))
        val toolbar = find<Toolbar>(R.id.toolbar)
        toolbar.inflateMenu(R.menu.menu_done)
        toolbar.menu.findItem(R.id.action_done).setTitle(R.string.purchase_next)
        toolbar.setOnMenuItemClickListener { next(); true }
        show(mFirstFragment)
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit()
    }

    private fun next() {
        val item = find<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_done)
        when (mStep) {
            0 -> {
                mOrder = mFirstFragment.orderProcessed()
                show(mSecondFragment)
                // The action now submits instead of moving on.
                item.setTitle(R.string.purchase_submit)
                mStep = 1
            }
            1 -> {
                // A null extra stays null, so the picked files are kept only when the order
                // already has an extra.
                val order = mOrder.copy(name = mSecondFragment.textTitle, desc = mSecondFragment.textDesc,
                        extra = mOrder.extra?.copy(files = mSecondFragment.files))
                val api = ApiClient.create(OrderAPI::class.java)
                val call = if (intent.getBooleanExtra(EXTRA_ONLY_BUYER_SHOW, false)) api.updateOrder(order.orderId, order) else api.createOrder(order)
                val dialog = showProgressDialog()
                call.enqueueWithBlock { _, response, _ ->
                    dialog?.dismiss()
                    // A closing screen gets no toast and no fragment change.
                    if (isFinishing) return@enqueueWithBlock
                    // Any failure, whether thrown or an empty body, ends here and keeps the user
                    // on step 1 to submit again.
                    if (response?.body() == null) {
                        toast(R.string.purchase_failed)
                    } else {
                        show(PurchaseThirdFragment.newInstance())
                        item.setTitle(R.string.purchase_done)
                        mStep = 2
                    }
                }
            }
            else -> finish()
        }
    }
}
