package com.huaban.android.muse.models.api

/**
 * One event of an order's workflow; a checkpoint has no receiver (to is null).
 */
data class Workflow(
        val workflowId: Long = 0,
        val from: User = User(),
        val to: User? = null,
        val createdAt: Long = 0,
        val message: WorkflowMessage = WorkflowMessage()
)

/**
 * status is the order status the event leads to.
 */
data class WorkflowMessage(
        val text: String? = null,
        val file: Media? = null,
        val filename: String? = null,
        val status: Int = 0
)
