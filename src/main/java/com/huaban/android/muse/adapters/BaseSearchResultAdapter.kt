/*
 * Abstract adapter base that holds the bound list and sizes the RecyclerView by it.
 */
package com.huaban.android.muse.adapters

import android.support.v7.widget.RecyclerView

abstract class BaseSearchResultAdapter<T, VH : RecyclerView.ViewHolder>(dataList: List<T>) : RecyclerView.Adapter<VH>() {
    protected var mDataList = dataList

    /**
     * Replaces the whole list and redraws every row.
     */
    fun setData(list: List<T>) {
        mDataList = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

}
