/*
 * Loads one tab of orders page by page into mOrders, which the inner OrderAdapter reads directly.
 * Pull to refresh and every onResume reload page 1, which replaces the list. Scrolling near the
 * end asks for the next page until a short page sets mNoMoreData. The tab index from the arguments
 * picks the state name sent to the server.
 */
package com.huaban.android.muse.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.huaban.android.muse.R
import com.huaban.android.muse.activities.WorkflowActivity
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.extensions.formatPrice
import com.huaban.android.muse.extensions.loadUrl
import com.huaban.android.muse.fragments.common.BaseFragment
import com.huaban.android.muse.models.api.Order
import com.huaban.android.muse.models.api.displayUser
import com.huaban.android.muse.models.api.toJsonString
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.services.apis.MuseAPI
import com.huaban.android.muse.services.apis.OrderAPI
import com.huaban.android.muse.utils.ConfigManager
import kotlinx.android.synthetic.main.fragment_service_list.*
import org.jetbrains.anko.find

/**
 * The orders of a type (sold or bought) in one state: the workspace tabs 0, 1, 2 (doing, done,
 * closed), or 3 for the orders waiting on the user. A tap opens the order's workflow.
 */
class OrderListFragment : BaseFragment() {

    companion object {
        val EXTRA_TYPE = "extra_type"
        val EXTRA_INDEX = "extra_index"
        /**
         * Indexed by the EXTRA_INDEX argument, so the index must be 0 to 3; any other index throws
         * in loadPage.
         */
        val STATES = listOf("doing", "done", "closed", "waiting")

        fun newInstance(type: String?, index: Int) = OrderListFragment().apply {
            arguments = Bundle().apply {
                putString(EXTRA_TYPE, type)
                putInt(EXTRA_INDEX, index)
            }
        }
    }

    val mAPI: OrderAPI by lazy { ApiClient.create(OrderAPI::class.java) }
    val mOrders = arrayListOf<Order>()
    /**
     * Set when the last reply held fewer than defaultPageLimit orders. Each reply recomputes it,
     * including a page-1 reload.
     */
    var mNoMoreData = false

    override fun getLayoutId(): Int = R.layout.fragment_service_list

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mServiceRV.setLayoutManager(LinearLayoutManager(context))
        mServiceRV.adapter = OrderAdapter()
        mServiceRV.setRefreshListener { loadPage(1) }
        mServiceRV.setupMoreListener({ overallItemsCount, _, _ ->
            if (mNoMoreData) mServiceRV.hideMoreProgress() else loadPage(overallItemsCount / MuseAPI.defaultPageLimit + 1)
        }, 1)
    }

    override fun onResume() {
        super.onResume()
        // Coming back from a workflow, the order may have moved to another tab.
        loadPage(1)
    }

    private fun loadPage(page: Int) {
        mAPI.getOrders(arguments!!.getString(EXTRA_TYPE), STATES[arguments!!.getInt(EXTRA_INDEX)], page).enqueueWithBlock { _, response, _ ->
            if (!isAdded) return@enqueueWithBlock
            // Both indicators stop before the body check, so a failed request still ends them.
            mServiceRV.setRefreshing(false)
            mServiceRV.hideMoreProgress()
            val body = response?.body() ?: return@enqueueWithBlock
            // Page 1 replaces the list and later pages append, so rows keep the server's order
            // across pages.
            if (page == 1) mOrders.clear()
            mOrders.addAll(body)
            mNoMoreData = body.size < MuseAPI.defaultPageLimit
            mServiceRV.adapter.notifyDataSetChanged()
        }
    }

    class OrderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover = view.find<SimpleDraweeView>(R.id.orderCover)
        val name = view.find<TextView>(R.id.orderName)
        val user = view.find<TextView>(R.id.orderUser)
        val status = view.find<TextView>(R.id.orderStatus)
    }

    inner class OrderAdapter : RecyclerView.Adapter<OrderHolder>() {
        override fun getItemCount() = mOrders.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                OrderHolder(LayoutInflater.from(context).inflate(R.layout.list_item_order, parent, false))

        override fun onBindViewHolder(holder: OrderHolder, position: Int) {
            val order = mOrders[position]
            // Uses the first cover image at square size, or no URL when the service has no cover.
            holder.cover.loadUrl(order.service.cover.firstOrNull()?.squareNormalUrl())
            holder.name.text = order.name ?: order.service.name
            holder.user.text = order.displayUser().username
            // Shows the config's short text for the status code (empty when there is none), then
            // two spaces, then the formatted price.
            holder.status.text = "${ConfigManager.getShortDescByStateCode(order.status) ?: ""}  ${order.price.formatPrice()}"
            holder.itemView.setOnClickListener {
                // The order travels to WorkflowActivity as a JSON string under EXTRA_ORDER.
                startActivity(Intent(context, WorkflowActivity::class.java).putExtra(WorkflowActivity.EXTRA_ORDER, order.toJsonString()))
            }
        }
    }
}
