// Stand-in for the drag-sort adapter library: a RecyclerView adapter whose rows are reordered by dragging, through ItemTouchHelper.
package com.makeramen.dragsortadapter

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View

abstract class DragSortAdapter<VH : DragSortAdapter.ViewHolder>(recyclerView: RecyclerView) : RecyclerView.Adapter<VH>() {

    private val touchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
                makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)

        override fun isLongPressDragEnabled() = false

        override fun onMove(recyclerView: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
            val moved = move(from.adapterPosition, to.adapterPosition)
            if (moved) notifyItemMoved(from.adapterPosition, to.adapterPosition)
            return moved
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
    })

    init {
        touchHelper.attachToRecyclerView(recyclerView)
    }

    /** Moves the item at fromPosition to toPosition in the adapter's data; false refuses the move. */
    abstract fun move(fromPosition: Int, toPosition: Int): Boolean

    open class ViewHolder(private val adapter: DragSortAdapter<*>, itemView: View) : RecyclerView.ViewHolder(itemView) {
        /** Starts dragging this row; it is dropped where the finger is lifted. */
        fun startDrag() = adapter.touchHelper.startDrag(this)
    }
}
