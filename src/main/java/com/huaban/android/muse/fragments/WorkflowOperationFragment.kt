/*
 * Shows an order's current workflow step and up to three action buttons chosen from the order's
 * status, and keeps them current through EventBus. The workflow and order arrive as JSON in the
 * arguments; onViewCreated parses the order and calls updateUI, which sets the title, the icon and
 * the buttons. A tap hands the action to TradeManager together with a callback that posts
 * WorkflowUpdateEvent. The fragment whose order id matches then refetches the order through
 * OrderAPI and redraws. The subscription runs from onCreate to onDestroy, so it can outlast the
 * view.
 */
package com.huaban.android.muse.fragments

import android.os.Bundle
import android.view.View
import com.huaban.android.muse.R
import com.huaban.android.muse.actions.TradeManager
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.extensions.getCurrentHBUser
import com.huaban.android.muse.fragments.common.BaseFragment
import com.huaban.android.muse.models.api.Order
import com.huaban.android.muse.models.api.Workflow
import com.huaban.android.muse.models.api.jsonToOrder
import com.huaban.android.muse.models.api.jsonToWorkflow
import com.huaban.android.muse.models.api.toJsonString
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.services.apis.OrderAPI
import com.huaban.android.muse.utils.ConfigManager
import com.huaban.android.muse.utils.event.WorkflowUpdateEvent
import kotlinx.android.synthetic.main.fragment_workflow_operation.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WorkflowOperationFragment : BaseFragment() {
    /**
     * Set in onViewCreated from the arguments and replaced after each successful refetch; being
     * lateinit, it must not be read before onViewCreated runs.
     */
    lateinit var mOrder: Order

    companion object {
        val EXTRA_WORKFLOW = "extra_workflow"
        val EXTRA_ORDER = "extra_order"

        fun newInstance(
            workflow: Workflow?,
            order: Order
        ): WorkflowOperationFragment {
            val fragment = WorkflowOperationFragment()
            val bundle = Bundle()
            // A null workflow still stores the key, with a null value, which is why mWorkflow
            // checks both the key and the value.
            bundle.putString(
                EXTRA_WORKFLOW,
                workflow?.toJsonString()
            )
            bundle.putString(EXTRA_ORDER, order.toJsonString())
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Parsed once, on first access; a refetch replaces only mOrder, so the title and icon keep
     * using this original workflow with the new order.
     */
    val mWorkflow: Workflow? by lazy {
        if (arguments!!.containsKey(EXTRA_WORKFLOW) && arguments!!.getString(
                EXTRA_WORKFLOW
            ) != null
        ) {
            arguments!!.getString(EXTRA_WORKFLOW).jsonToWorkflow()
        } else {
            null
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_workflow_operation
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mOrder = arguments!!.getString(EXTRA_ORDER).jsonToOrder()
        updateUI()
    }


    private fun updateUI() {

        if (mWorkflow == null) {
            workflowTitle.visibility = View.GONE
            operationIcon.visibility = View.GONE
        } else {
            workflowTitle.text =
                ConfigManager.getTitleByWorkflowAndOrder(mWorkflow, mOrder)
            // The workflow's message must be non-null here, or the !! throws.
            operationIcon.setImageResource(
                ConfigManager.getImageTipResourceIdByStatus(
                    mWorkflow?.message!!.status
                )
            )
        }

        val stateCode = mOrder.status
        // With no signed-in user the id falls back to 0, so the seller flag is true only if the
        // order's sellerId is also 0.
        val uid = getCurrentHBUser()?.userId ?: 0L
        val actions = ConfigManager.getActionsByStateCode(stateCode, uid == mOrder.sellerId)

        // A null action list counts as zero, leaving every button hidden.
        val count = actions?.length() ?: 0

        // Buttons are filled from the last action to the first; those without an action are hidden
        listOf(workBtn1, workBtn2, workBtn3).forEach { it.visibility = View.GONE }
        // For example, count 2 leaves workBtn1 hidden, puts action 1 on workBtn2 and action 0 on
        // workBtn3; actions past index 2 never get a button.
        if (count >= 3) {
            workBtn1.visibility = View.VISIBLE
            val action = actions?.getJSONObject(2)!!
            workBtn1.text = action.getString("name")
            // The listener reads mOrder when it is clicked, so after a refetch it uses the latest
            // order.
            workBtn1.setOnClickListener {
                TradeManager.buttonTapped(
                    action,
                    mOrder,
                    { sendEvent() },
                    context = requireActivity()
                )
            }
        }

        if (count >= 2) {
            workBtn2.visibility = View.VISIBLE
            val action = actions?.getJSONObject(1)!!
            workBtn2.text = action.getString("name")
            workBtn2.setOnClickListener {
                TradeManager.buttonTapped(
                    action,
                    mOrder,
                    { sendEvent() },
                    context = requireActivity()
                )
            }
        }


        if (count >= 1) {
            workBtn3.visibility = View.VISIBLE
            val action = actions?.getJSONObject(0)!!
            workBtn3.text = action.getString("name")
            workBtn3.setOnClickListener {
                TradeManager.buttonTapped(
                    action,
                    mOrder,
                    { sendEvent() },
                    context = requireActivity()
                )
            }
        }
    }


    private fun sendEvent() {
        // Every registered subscriber receives this, including this fragment, whose refreshOrder
        // then reloads the same order.
        EventBus.getDefault().post(WorkflowUpdateEvent(mOrder.orderId))
    }

    /**
     * Delivered on the main thread because updateUI touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshOrder(workflowUpdateEvent: WorkflowUpdateEvent) {

        // Events for other orders are ignored.
        if (workflowUpdateEvent.orderId == mOrder.orderId) {
            val api = ApiClient.RetrofitProvider.create(OrderAPI::class.java)
            api.getOrder(mOrder.orderId).enqueueWithBlock { throwable, response, _ ->
                // Without a view (the host on the back stack) there is nothing to update.
                if (isAdded && view != null && throwable == null && response?.body() != null) {
                    // On an error or an empty body nothing changes, and the screen keeps showing
                    // the previous order.
                    mOrder = response.body()!!
                    updateUI()
                }
            }
        }
    }


}
