package com.huaban.android.muse.ui

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

/**
 * A list of T items with an optional header row (shown while headerData is not null) above them
 * and an optional footer row (while footerData is not null) below them. Positions handed to the
 * hooks and to getItem are adapter positions, header included.
 */
abstract class HeaderRecyclerViewAdapter<VH : RecyclerView.ViewHolder, H, T, F> : RecyclerView.Adapter<VH>() {

    companion object {
        const val TYPE_HEADER = -3
        const val TYPE_FOOTER = -2
    }

    var headerData: H? = null
    var footerData: F? = null
    private var items: List<T> = emptyList()

    /**
     * Keeps the list itself, not a copy, so later changes to it show after a notify.
     */
    fun setData(list: List<T>) {
        items = list
    }

    @Suppress("UNCHECKED_CAST")
    fun getHeader(): H = headerData as H

    fun hasHeader() = headerData != null

    fun getItem(position: Int): T? = items.getOrNull(position - if (hasHeader()) 1 else 0)

    override fun getItemCount() = items.size + (if (hasHeader()) 1 else 0) + (if (footerData != null) 1 else 0)

    override fun getItemViewType(position: Int) = when {
        hasHeader() && position == 0 -> TYPE_HEADER
        footerData != null && position == itemCount - 1 -> TYPE_FOOTER
        else -> 0
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = when (viewType) {
        TYPE_HEADER -> onCreateHeaderViewHolder(parent, viewType)
        TYPE_FOOTER -> onCreateFooterViewHolder(parent, viewType)
        else -> onCreateItemViewHolder(parent, viewType)
    } as VH

    override fun onBindViewHolder(holder: VH, position: Int) = when (getItemViewType(position)) {
        TYPE_HEADER -> onBindHeaderViewHolder(holder, position)
        TYPE_FOOTER -> onBindFooterViewHolder(holder, position)
        else -> onBindItemViewHolder(holder, position)
    }

    protected abstract fun onCreateHeaderViewHolder(parent: ViewGroup?, viewType: Int): VH?

    protected abstract fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): VH?

    protected open fun onCreateFooterViewHolder(parent: ViewGroup?, viewType: Int): VH? = null

    protected abstract fun onBindHeaderViewHolder(holder: VH?, position: Int)

    protected abstract fun onBindItemViewHolder(holder: VH?, position: Int)

    protected open fun onBindFooterViewHolder(holder: VH?, position: Int) {}
}
