/*
 * Shows a list of workflow entries as checkpoints, reusing the workflow list's holder and row
 * layout. setData swaps in a whole new list and redraws every row. Each row shows the icon for its
 * status, a title built from the entry and the order, and its time.
 */
package com.huaban.android.muse.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.huaban.android.muse.R
import com.huaban.android.muse.extensions.chatTimestampToDateString
import com.huaban.android.muse.models.api.Order
import com.huaban.android.muse.models.api.Workflow
import com.huaban.android.muse.utils.ConfigManager

/**
 * An order's status checkpoints, drawn as the workflow list draws them; a tap hands on the
 * checkpoint's id and the order's id.
 */
class CheckPointAdapter(val mContext: Context, val mOrder: Order, val onClick: (workflowId: Long, orderId: String) -> Unit) :
        RecyclerView.Adapter<WorkflowAdapter.WorkflowHolder>() {

    private var mList: List<Workflow> = listOf()

    fun setData(list: List<Workflow>) {
        mList = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = mList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            WorkflowAdapter.WorkflowHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_workflow, parent, false))

    override fun onBindViewHolder(holder: WorkflowAdapter.WorkflowHolder, position: Int) {
        val workflow = mList[position]
        // The row layout holds both the workflow and the checkpoint views; only the checkpoint
        // part shows here.
        holder.commonContainer.visibility = View.GONE
        holder.checkpointContainer.visibility = View.VISIBLE
        holder.checkPointIcon.setImageResource(ConfigManager.getImageTipResourceIdByStatus(workflow.message.status))
        holder.checkPointTitle.text = ConfigManager.getTitleByWorkflowAndOrder(workflow, mOrder)
        holder.checkPointTime.text = workflow.createdAt.chatTimestampToDateString()
        // The listener is set again on each bind, so a recycled row reports its current entry.
        holder.itemView.setOnClickListener { onClick(workflow.workflowId, mOrder.orderId) }
    }
}
