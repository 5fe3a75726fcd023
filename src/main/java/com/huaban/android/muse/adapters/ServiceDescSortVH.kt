/*
 * Holds one row of a drag-sortable list of service description entries. bindItem shows either the
 * image view or the text view, depending on the entry type. bindEvent makes the drag handle start
 * a drag. A type other than image or text changes nothing, so the row keeps the visibility and
 * content from its previous binding.
 */
package com.huaban.android.muse.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.huaban.android.muse.R
import com.huaban.android.muse.extensions.loadUrl
import com.huaban.android.muse.models.api.ServiceDesc
import com.makeramen.dragsortadapter.DragSortAdapter
import org.jetbrains.anko.onTouch

class ServiceDescSortVH(serviceDescSortAdapter: ServiceDescSortAdapter, itemView: View) :
    DragSortAdapter.ViewHolder(serviceDescSortAdapter, itemView) {

  fun bindItem(desc: ServiceDesc) {
    when (desc.type) {
      ServiceDesc.TYPE_IMAGE -> {
        itemView.findViewById<SimpleDraweeView>(R.id.mDescSortImage).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.mDescSortText).visibility = View.GONE
        itemView.findViewById<SimpleDraweeView>(R.id.mDescSortImage)
            .loadUrl(desc.image?.squareNormalUrl())
      }
      ServiceDesc.TYPE_TEXT -> {
        itemView.findViewById<SimpleDraweeView>(R.id.mDescSortImage).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.mDescSortText).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.mDescSortText).text = desc.text
      }
    }
  }

  fun bindEvent() {
    // startDrag runs on every touch event the handle gets, not only on the first press.
    itemView.findViewById<ImageView>(R.id.mDescSortDrag).onTouch({ view, motionEvent ->
      startDrag()
      // Returning false leaves the event unconsumed, so the handle's normal touch handling still
      // runs.
      false
    })
  }

}
