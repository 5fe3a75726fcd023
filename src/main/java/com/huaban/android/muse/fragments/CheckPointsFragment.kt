/*
 * Shows an order's checkpoints as a refreshable list, with the operations for the current workflow
 * below it. newInstance passes the order in as JSON, and it is parsed lazily. refreshData fetches
 * the workflows for the order's id, fills the adapter and puts a WorkflowOperationFragment in
 * place for the first one. A refresh runs when the view is created, on pull-to-refresh and on each
 * WorkflowUpdateEvent, since the fragment stays on the EventBus from onCreate to onDestroy. The
 * adapter's callback ignores the ids it gets and opens the order detail screen for this same
 * order.
 */
package com.huaban.android.muse.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.huaban.android.muse.R
import com.huaban.android.muse.activities.OrderDetailActivity
import com.huaban.android.muse.adapters.CheckPointAdapter
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.fragments.common.BaseFragment
import com.huaban.android.muse.models.api.Order
import com.huaban.android.muse.models.api.Workflow
import com.huaban.android.muse.models.api.jsonToOrder
import com.huaban.android.muse.models.api.toJsonString
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.services.apis.WorkflowAPI
import com.huaban.android.muse.utils.event.WorkflowUpdateEvent
import kotlinx.android.synthetic.main.fragment_check_point.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Response

/**
 * check points list
 */

class CheckPointsFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_check_point

    /**
     * Parsed on first access, which needs arguments that hold EXTRA_ORDER, as newInstance sets up.
     */
    val mOrder: Order by lazy {
        arguments.getString(EXTRA_ORDER).jsonToOrder()}

    val mWorkflowAPI: WorkflowAPI = ApiClient.create(WorkflowAPI::class.java)

    /**
     * Lazy, so context is read only when initRecyclerView first uses the adapter, after the
     * fragment is attached.
     */
    val mAdapter: CheckPointAdapter by lazy{CheckPointAdapter(context, mOrder) { workflowId: Long, orderId: String ->
        gotoOrderDetail()
    }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subscription lasts until onDestroy, so events also arrive while the view is gone,
        // and onWorkflowUpdate checks for that.
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        refreshData()
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initRecyclerView() {
        mCheckPointRV.setLayoutManager(LinearLayoutManager(context))
        mCheckPointRV.adapter = mAdapter
        mCheckPointRV.setRefreshListener { refreshData() }
    }

    private fun refreshData() {
        mCheckPointRV.swipeToRefresh.isRefreshing = true
        // The callback may fire after the fragment is detached, so it does nothing unless isAdded
        // holds. A failure or a null body only stops the spinner and keeps the old list.
        mWorkflowAPI.fetchCheckpoints(mOrder.orderId).enqueueWithBlock { throwable: Throwable?,
                                                                         response: Response<List<Workflow>>?,
                                                                         _: Call<List<Workflow>>? ->
            if (isAdded) {
                mCheckPointRV.swipeToRefresh.isRefreshing = false
                if (throwable == null) {
                    response?.let {
                        response.body()?.let {
                            mAdapter.setData(it)
                            // The first workflow, if any, decides which operations are shown;
                            // with none the order's own operations are shown.
                            showOperation(it.firstOrNull())
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示当前流程的可执行的操作
     */
    private fun showOperation(flow: Workflow?) {
        if (isAdded) {
            // The old operation views are cleared, and replace leaves a single operation fragment
            // in flowOperationArea.
            flowOperationArea.removeAllViews()
            val workflowOperationFragment = WorkflowOperationFragment.newInstance(flow, mOrder)
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.flowOperationArea, workflowOperationFragment)
            transaction.commit()
        }
    }

    /**
     * go to order detail
     */
    private fun gotoOrderDetail() {
        val intent = Intent(context, OrderDetailActivity::class.java)
        // The order goes out as JSON under the activity's key, in the same way this fragment
        // receives it.
        intent.putExtra(OrderDetailActivity.kOrderDetail, mOrder.toJsonString())
        context.startActivity(intent)

    }


    /**
     * Delivered on the main thread because refreshData touches views; without a view (on the back
     * stack) nothing is done, as onViewCreated refreshes again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWorkflowUpdate(workflowUpdateEvent: WorkflowUpdateEvent) {
        if (view != null) refreshData()
    }


    companion object {
        val EXTRA_ORDER = "extra_order"

        /**
         * The order is stored as JSON in the arguments, so it survives recreation of the fragment,
         * and mOrder parses it back.
         */
        fun newInstance(order: Order) = CheckPointsFragment().apply {
            arguments = Bundle().apply {
                putString(EXTRA_ORDER, order.toJsonString())
            }
        }
    }


}
