/*
 * Fills a RecyclerView with one header row describing an order, followed by one row per workflow
 * entry of that order. The base adapter supplies getItem and headerData; this class inflates the
 * two holder types and binds them. Each workflow row is drawn either as a checkpoint (no
 * recipient) or as a message with optional text and attachment. Both layouts live in one item view
 * and are switched by visibility, so every bind must set each container it uses, because holders
 * are recycled. Tapping the header opens the order detail screen, and attachments can be
 * downloaded or, when supported, viewed full screen.
 */
package com.huaban.android.muse.adapters

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.huaban.android.muse.R
import com.huaban.android.muse.activities.OrderDetailActivity
import com.huaban.android.muse.extensions.chatTimestampToDateString
import com.huaban.android.muse.extensions.formatPrice
import com.huaban.android.muse.extensions.loadRes
import com.huaban.android.muse.extensions.loadUrl
import com.huaban.android.muse.models.api.Order
import com.huaban.android.muse.models.api.Workflow
import com.huaban.android.muse.models.api.toJsonString
import com.huaban.android.muse.ui.HeaderRecyclerViewAdapter
import com.huaban.android.muse.utils.ConfigManager
import me.itangqi.module.photoview.SinglePhotoViewActivity
import java.io.File

/**
 * mContext is used for inflating, for system services and for starting activities, and it is cast
 * to Activity when a photo is opened. mOrder is used for checkpoint titles and for the header
 * click, independently of the header's own data.
 */
class WorkflowAdapter(val mContext: Context, val mOrder:Order) :
        HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Order, Workflow, Any>() {

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): WorkflowHolder {
        val v = LayoutInflater.from(this.mContext).inflate(R.layout.list_item_workflow, parent, false)
        return WorkflowHolder(v)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?, viewType: Int): OrderHeaderHolder? {
        val v = LayoutInflater.from(this.mContext).inflate(R.layout.list_item_workflow_header, parent, false)
        return OrderHeaderHolder(v)
    }

    /**
     * Holders of any other type are ignored, and a position with no item leaves the holder as it
     * was.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
           if (holder is WorkflowHolder) {
               val workflow = getItem(position) ?: return
               // A workflow with no recipient is a status checkpoint; one with a recipient is a
               // message from a user.
               if (workflow.to == null) {
                   renderCheckPoint(holder, workflow)
               } else {
                   renderCommon(holder, workflow)
               }
           }
    }

    private fun renderCommon(holder: WorkflowHolder, workflow: Workflow) {
        holder.checkpointContainer.visibility = View.GONE
        holder.commonContainer.visibility = View.VISIBLE
        val from = workflow.from
        holder.commonAvatar.loadUrl(from.avatar?.avatarNormalUrl())
        holder.commonUsername.text = from.username
        holder.commonTime.text = workflow.createdAt.chatTimestampToDateString()
        val text = workflow.message.text
        val file = workflow.message.file
        // isEmpty treats both null and "" as empty, so the text view is hidden in either case.
        if (TextUtils.isEmpty(text)) {
            holder.commonText.visibility = View.GONE
        } else {
            holder.commonText.text = text
            holder.commonText.visibility = View.VISIBLE
        }
        if (file == null) {
            holder.fileContainer.visibility = View.GONE
        } else {
            holder.fileContainer.visibility = View.VISIBLE
            // The single-space fallback is both displayed and passed to downloadFileName as the
            // saved name.
            val filename = workflow.message.filename ?: " "
            holder.fileName.text = filename
            // The listener captures this bind's file and filename and is replaced on every bind,
            // so a recycled row never downloads an earlier entry's file.
            holder.fileDownload.setOnClickListener {
                val downloadManager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val request = DownloadManager.Request(Uri.parse(file.originalFileUrl()))
                // The file is saved to the public Downloads directory under a name with no
                // directory part. The notification stays visible after the download completes.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadFileName(filename))
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                downloadManager.enqueue(request)
            }
            if (file.attachmentSupport()) {
                holder.filePic.loadUrl(file.squareNormalUrl())
                // The cast needs mContext to be an Activity, otherwise the click throws. The
                // viewer gets a name built from the current time, so repeated saves do not share a
                // name.
                holder.filePic.setOnClickListener {SinglePhotoViewActivity.from(mContext as Activity, file.originalFileUrl(), "${System.currentTimeMillis()}.jpg", ConfigManager.getPhotoDownloadDirName())}
                holder.fileNotSupport.visibility = View.GONE
            } else {
                // Clearing the click listener here stops a recycled row from opening an earlier
                // entry's photo.
                holder.filePic.loadRes(R.drawable.em_document)
                holder.fileNotSupport.visibility = View.VISIBLE
                // unsupported attachments get a listener that does nothing
                holder.filePic.setOnClickListener { }
            }
        }

    }

    /**
     * Backslashes are turned into slashes so File.name keeps only the last segment for either
     * separator. For example, "a\\b/c.png" becomes "a/b/c.png", which gives "c.png". Names that
     * are empty, "." or ".." are replaced by the current time in milliseconds.
     */
    private fun downloadFileName(filename: String): String {
        val name = File(filename.replace('\\', '/')).name
        return if (name.isEmpty() || name == "." || name == "..") "${System.currentTimeMillis()}" else name
    }

    /**
     * The icon comes from the message status, and the title is derived from both the workflow and
     * mOrder.
     */
    private fun renderCheckPoint(holder: WorkflowHolder, workflow: Workflow) {
        holder.checkpointContainer.visibility = View.VISIBLE
        holder.commonContainer.visibility = View.GONE
        holder.checkPointIcon.setImageResource(ConfigManager.getImageTipResourceIdByStatus(workflow.message.status))
        holder.checkPointTitle.text = ConfigManager.getTitleByWorkflowAndOrder(workflow, mOrder)
        holder.checkPointTime.text = workflow.createdAt.chatTimestampToDateString()
    }

    /**
     * When headerData is null, the whole header row is hidden instead of showing stale values.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is OrderHeaderHolder) {
            val headerPayload = headerData
            if (headerPayload == null) {
                holder.itemView?.visibility = View.GONE
            } else {
                holder.itemView.visibility = View.VISIBLE
                holder.orderTitle.text = headerPayload.name
                holder.orderPrice.text = headerPayload.price.formatPrice()
                // A new LinearLayoutManager is attached on every header bind.
                holder.subServiceList.layoutManager = LinearLayoutManager(mContext)
                val subServices = headerPayload.extra?.subServices
                // The sub-service list and its divider line are shown together, and only when
                // there is at least one sub-service.
                if (subServices != null && subServices.isNotEmpty()) {
                    holder.workflowHeaderLine.visibility = View.VISIBLE
                    holder.subServiceList.visibility = View.VISIBLE
                    holder.subServiceList.adapter = SubServiceAdapter(mContext, subServices)
                } else {
                    holder.subServiceList.visibility = View.GONE
                    holder.workflowHeaderLine.visibility = View.GONE
                }
                holder.itemView.setOnClickListener {
                    val intent = Intent(mContext, OrderDetailActivity::class.java)
                    // The order is passed as a JSON string under the detail activity's extra key.
                    intent.putExtra(OrderDetailActivity.kOrderDetail, mOrder.toJsonString())
                    mContext.startActivity(intent)
                }
            }
        }
    }

    /**
     * The header views are looked up once per holder. Each cast fails at creation if the header
     * layout lacks that id.
     */
    class OrderHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val orderTitle = itemView.findViewById(R.id.orderTitle) as TextView
        val orderPrice = itemView.findViewById(R.id.orderPrice) as TextView
        val subServiceList = itemView.findViewById(R.id.subServiceList) as RecyclerView
        val workflowHeaderLine = itemView.findViewById(R.id.workflowHeaderLine) as View
    }

    /**
     * One holder carries the views for both the checkpoint layout and the message layout. The bind
     * methods toggle checkpointContainer and commonContainer to show one of them.
     */
    class WorkflowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val commonContainer = itemView.findViewById(R.id.commonContainer) as View
        val checkPointIcon = itemView.findViewById(R.id.checkPointIcon) as ImageView
        val checkPointTitle = itemView.findViewById(R.id.checkPointTitle) as TextView
        val checkPointTime = itemView.findViewById(R.id.checkPointTime) as TextView
        val checkpointContainer = itemView.findViewById(R.id.checkpointContainer) as View

        val commonAvatar = itemView.findViewById(R.id.commonAvatar) as SimpleDraweeView
        val commonUsername = itemView.findViewById(R.id.commonUsername) as TextView
        val commonTime = itemView.findViewById(R.id.commonTime) as TextView

        val commonText = itemView.findViewById(R.id.commonText) as TextView

        /**
         * The file container holds the preview image, the name, the download button and the "not
         * supported" label, all bound in renderCommon.
         */
        val fileContainer = itemView.findViewById(R.id.fileContainer) as View
        val filePic = itemView.findViewById(R.id.filePic) as SimpleDraweeView
        val fileName = itemView.findViewById(R.id.fileName) as TextView
        val fileDownload = itemView.findViewById(R.id.fileDownload) as ImageView
        val fileNotSupport = itemView.findViewById(R.id.fileNotSupport) as TextView
    }
}
