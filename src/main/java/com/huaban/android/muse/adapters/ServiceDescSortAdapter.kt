package com.huaban.android.muse.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.huaban.android.muse.R
import com.huaban.android.muse.models.api.ServiceDesc
import com.makeramen.dragsortadapter.DragSortAdapter

/**
 * Lists the descriptions for reordering by drag; data holds the current order.
 */
class ServiceDescSortAdapter(val mContext: Context, recyclerView: RecyclerView) : DragSortAdapter<ServiceDescSortVH>(recyclerView) {

    val data = arrayListOf<ServiceDesc>()

    /**
     * Keeps a copy, so the order can be read back after the caller clears its own list.
     */
    fun setData(list: MutableList<ServiceDesc>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ServiceDescSortVH(this, LayoutInflater.from(mContext).inflate(R.layout.item_service_desc_sort, parent, false))

    override fun onBindViewHolder(holder: ServiceDescSortVH, position: Int) {
        holder.bindItem(data[position])
        holder.bindEvent()
    }

    override fun move(fromPosition: Int, toPosition: Int): Boolean {
        data.add(toPosition, data.removeAt(fromPosition))
        return true
    }
}
