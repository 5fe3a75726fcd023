/*
 * Shows a fixed list of SubService entries as rows of name, count and price. The list is taken
 * once at construction and is never replaced, so the row count never changes.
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
import com.huaban.android.muse.models.api.SubService
import org.jetbrains.anko.find

/**
 * Lists an order's extra services as name, count and unit price, like the order detail screen.
 */
class SubServiceAdapter(val mContext: Context, val mList: List<SubService>) : RecyclerView.Adapter<SubServiceAdapter.SubServiceHolder>() {

    class SubServiceHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The three text views are looked up once per inflated row, so binding only sets text.
         */
        val title = view.find<TextView>(R.id.textViewItemViewTitle)
        val amount = view.find<TextView>(R.id.textViewItemViewAmount)
        val price = view.find<TextView>(R.id.textViewItemViewPrice)
    }

    override fun getItemCount() = mList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SubServiceHolder(LayoutInflater.from(mContext).inflate(R.layout.order_detail_item_view, parent, false))

    override fun onBindViewHolder(holder: SubServiceHolder, position: Int) {
        val subService = mList[position]
        holder.title.text = subService.name
        // A number of 2 shows as "x2". The price shown is the entry's own price, not multiplied by
        // the count.
        holder.amount.text = "x${subService.number}"
        holder.price.text = subService.price.formatPrice()
    }
}
