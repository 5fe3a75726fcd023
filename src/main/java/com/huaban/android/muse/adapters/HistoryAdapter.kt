/*
 * Binds a list of search keywords to reusable rows. Each row's tap and its delete control call the
 * two callbacks with that row's keyword, and assigning a new list redraws the rows.
 */
package com.huaban.android.muse.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.huaban.android.muse.R
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick
import java.util.ArrayList

/**
 * Rows of the search history: tapping the keyword searches it again, "删除" removes it.
 */
class HistoryAdapter(val mContext: Context, histories: ArrayList<String>, val onDelete: (String) -> Unit, val onSelect: (String) -> Unit) : BaseAdapter() {

    /**
     * Assign a new list to change the rows. Changing the current list in place skips
     * notifyDataSetChanged, so the list view is never told.
     */
    var histories: ArrayList<String> = histories
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount() = histories.size

    override fun getItem(position: Int) = histories[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row keeps its old listeners. The lines below replace both with ones that
        // capture this position's keyword.
        val view = convertView ?: LayoutInflater.from(mContext).inflate(R.layout.list_item_history, parent, false)
        val history = histories[position]
        view.find<TextView>(R.id.historyText).text = history
        view.onClick { onSelect(history) }
        view.find<View>(R.id.historyDelete).onClick { onDelete(history) }
        return view
    }
}
