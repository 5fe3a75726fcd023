/*
 * Shows a list of Requirement items as RecyclerView rows with a cover image, name, owner, a status
 * tag and a signup-deadline line, and opens RequirementActivity for a row when it is tapped. The
 * adapter keeps the list it is given, and setData swaps in a new one. Each row's views are looked
 * up once in RequirementViewHolder and reused whenever the row is rebound.
 */
package com.huaban.android.muse.adapters

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.huaban.android.muse.R
import com.huaban.android.muse.activities.RequirementActivity
import com.huaban.android.muse.extensions.countdown
import com.huaban.android.muse.extensions.loadPlaceHolderImage
import com.huaban.android.muse.extensions.loadUrl
import com.huaban.android.muse.models.api.Requirement
import com.huaban.android.muse.models.api.isSigning
import org.jetbrains.anko.onClick

class RequirementAdapter(context: Context, dataList: List<Requirement>) : RecyclerView.Adapter<RequirementAdapter.RequirementViewHolder>() {
    val finalContext = context
    var adapterDataList = dataList

    fun setData(list: List<Requirement>) {
        // The list is held by reference, and notifyDataSetChanged then rebinds every visible row.
        adapterDataList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RequirementViewHolder? {
        val view = LayoutInflater.from(finalContext).inflate(R.layout.list_item_requirement, parent, false)
        return RequirementViewHolder(view)
    }

    override fun onBindViewHolder(holder: RequirementViewHolder?, position: Int) {
        val item = adapterDataList[position]
        // This single check drives both tags and the time text, so exactly one of the doing and
        // ended tags is shown.
        val inProgress = item.isSigning()

        // Only the first cover is used. An empty cover list loads the placeholder, so a recycled
        // row does not keep the previous item's image.
        if (item.cover.isNotEmpty()) {
            holder?.coverView?.loadUrl(item.cover[0].fixedSuitableUrl())
        } else {
            holder?.coverView?.loadPlaceHolderImage()
        }

        holder?.titleText?.text = item.name

        holder?.doingTag?.visibility = if (inProgress) View.VISIBLE else View.GONE

        holder?.endedTag?.visibility = if (inProgress) View.GONE else View.VISIBLE

        holder?.sourceText?.text = "需求方: " + item.owner

        if (!inProgress) {
            holder?.leftTimeText?.text = "报名已截止"
        } else {
            holder?.leftTimeText?.text = "报名剩余时间: " + item.closeEntryAt.countdown()
        }

        // The listener is set again on every bind, so a recycled row opens the item it currently
        // shows.
        holder?.itemView?.onClick {
            val intent = Intent(finalContext, RequirementActivity::class.java)
            intent.putExtra(RequirementActivity.EXTRA_REQUIREMENT_ID, item.requirementId)
            finalContext.startActivity(intent)
        }
    }

    override fun getItemCount(): Int = adapterDataList.size

    /**
     * The casts throw if the layout lacks one of these ids or has a different view type there.
     */
    class RequirementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var coverView = itemView.findViewById(R.id.mRequirementCover) as SimpleDraweeView
        var titleText = itemView.findViewById(R.id.mRequirementTitle) as TextView
        var doingTag = itemView.findViewById(R.id.mRequirementStatusDoing) as TextView
        var endedTag = itemView.findViewById(R.id.mRequirementStatusEnded) as TextView
        var sourceText = itemView.findViewById(R.id.mRequirementSource) as TextView
        var leftTimeText = itemView.findViewById(R.id.mRequirementLeftTime) as TextView
    }
}
