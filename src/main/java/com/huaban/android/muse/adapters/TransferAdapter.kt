/*
 * Lists wallet transfers as rows of readable title, formatted amount and creation time. Holders
 * keep the row's text views, and onBindViewHolder fills them from mList at the row's position.
 * setData swaps in a whole new list and redraws.
 */
package com.huaban.android.muse.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.huaban.android.muse.R
import com.huaban.android.muse.extensions.formatPrice
import com.huaban.android.muse.extensions.timeStampToLongDate
import com.huaban.android.muse.models.api.Transfer
import com.huaban.android.muse.models.api.readtableTitle
import org.jetbrains.anko.find

/**
 * The wallet history: each transfer's kind, amount and time.
 */
class TransferAdapter(val mContext: Context, var mList: ArrayList<Transfer>) : RecyclerView.Adapter<TransferAdapter.TransferHolder>() {

    class TransferHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title = view.find<TextView>(R.id.transferTitle)
        val money = view.find<TextView>(R.id.transferMoney)
        val time = view.find<TextView>(R.id.transferTime)
    }

    fun setData(list: ArrayList<Transfer>) {
        // The caller's list itself is kept, not copied, so the adapter reads that list from then
        // on.
        mList = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = mList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            TransferHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_transfer, parent, false))

    override fun onBindViewHolder(holder: TransferHolder, position: Int) {
        // Binding reads mList at this position, so the list must not shrink below the count last
        // reported without a notify.
        val transfer = mList[position]
        holder.title.text = transfer.readtableTitle()
        holder.money.text = transfer.money.formatPrice()
        holder.time.text = transfer.createdAt.timeStampToLongDate()
    }
}
