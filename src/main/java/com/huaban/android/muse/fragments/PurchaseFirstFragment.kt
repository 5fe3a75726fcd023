/*
 * Shows the first purchase step for an Order passed in as JSON, listing its sub-services in a
 * recycler view with header and footer rows, and turns the stepper amounts into an updated order.
 * onViewCreated builds the adapter and keeps it in orderAdapter, which orderProcessed then reads,
 * so the view must exist before orderProcessed is called. The fragment listens on EventBus from
 * onCreate to onDestroy and refreshes the total price whenever a stepper changes.
 */
package com.huaban.android.muse.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.huaban.android.muse.R
import com.huaban.android.muse.adapters.OrderPurchaseAdapter
import com.huaban.android.muse.fragments.common.BaseFragment
import com.huaban.android.muse.models.api.Order
import com.huaban.android.muse.models.api.OrderExtra
import com.huaban.android.muse.models.api.SubService
import com.huaban.android.muse.models.api.jsonToOrder
import com.huaban.android.muse.models.api.toJsonString
import com.huaban.android.muse.utils.event.StepperChangedEvent
import kotlinx.android.synthetic.main.fragment_purchase_first.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PurchaseFirstFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_purchase_first

    /**
     * Decoded once on first access; null when there are no arguments or no string was stored under
     * EXTRA_ORDER.
     */
    val order: Order? by lazy {
        if (arguments != null && arguments!!.getString(EXTRA_ORDER) != null)
            arguments!!.getString(EXTRA_ORDER).jsonToOrder()
        else
            null
    }

    companion object {
        val EXTRA_ORDER = "extra_order"

        /**
         * A null order stores a null string, which makes the order property null later.
         */
        fun newInstance(order: Order?): PurchaseFirstFragment {
            val fragment = PurchaseFirstFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_ORDER, order?.toJsonString())
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = OrderPurchaseAdapter(activity)
        adapter.headerData = order
        adapter.footerData = this.order
        val list = mutableListOf<SubService>()
        // Sub-services keep their order here, and orderProcessed relies on that: each one's
        // position, as a string, is its key in the adapter's amount map.
        order?.service?.extra?.subServices?.forEach { subService ->
            list.add(subService)
        }
        adapter.setData(list)
        orderRecyclerView.setLayoutManager(LinearLayoutManager(activity))
        orderRecyclerView.setAdapter(adapter)
        this.orderAdapter = adapter
        adapter.notifyDataSetChanged()
    }

    /**
     * Reading this before onViewCreated has run throws UninitializedPropertyAccessException.
     */
    lateinit var orderAdapter: OrderPurchaseAdapter

    /**
     * Throws if order is null. Missing stepper keys count as zero. For example, with two
     * sub-services and mapAmount {"0": 3}, the amounts are 3 and 0.
     */
    fun orderProcessed(): Order {
        val mapAmount = orderAdapter.mapAmount
        val designAmount = mapAmount[OrderPurchaseAdapter.kHeaderKey] ?: 0
        val subServices = mutableListOf<SubService>()
        var index = 0
        order!!.service.extra?.subServices?.forEach { subService ->
            val amount = mapAmount[index.toString()] ?: 0
            // Only the amount is carried over; the name fields are empty and the price is 0.0.
            subServices.add(SubService("", "", 0.0, amount))
            index ++
        }
        val urgentAmount = mapAmount[OrderPurchaseAdapter.kFooterKey] ?: 0
        // The service's urgent option is attached only when the urgent stepper is above zero.
        // Otherwise it is null. The order's files go on to the next step, which shows them.
        val urgent = if (urgentAmount > 0) order!!.service.extra?.urgent else null
        // Discount is reset to zero and refunds to empty, and the header stepper's amount becomes
        // designNum.
        return order!!.copy(extra = OrderExtra(urgent = urgent, discount = 0F, refund = listOf(), subServices = subServices, files = order!!.extra?.files), designNum = designAmount, serviceId = order!!.service.serviceId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun stepperValueChanged(@Suppress("UNUSED_PARAMETER") stepperChangedEvent: StepperChangedEvent) {
        // Without a view (on the back stack) there is no total to refresh.
        val adapter = orderRecyclerView?.adapter as OrderPurchaseAdapter? ?: return
        adapter.refreshTotalPriceUI()
    }
}
