/*
 * A bare RecyclerView holder that wraps a row view and has no fields.
 */
package com.huaban.android.muse.adapters

import android.support.v7.widget.RecyclerView
import android.view.View

class OrderPurchaseHolderView(view: View) : RecyclerView.ViewHolder(view)
