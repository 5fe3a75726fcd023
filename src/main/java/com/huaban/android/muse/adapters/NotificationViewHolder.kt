/*
 * Row holder that finds child views of the notification item layout by id.
 */
package com.huaban.android.muse.adapters

import android.support.v7.widget.RecyclerView
import android.view.View

class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun findItemSubiewById(id: Int): View {
        return itemView.findViewById(id)
    }
}
