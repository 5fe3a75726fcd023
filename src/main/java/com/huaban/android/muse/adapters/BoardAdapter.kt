/*
 * Binds a list of boards to RecyclerView rows that show a cover image and title, and passes each
 * tapped row's title and id to the supplied callback. onCreateViewHolder inflates list_item_board
 * and keeps its two views in BoardViewHolder, and onBindViewHolder fills them for each position.
 */
package com.huaban.android.muse.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.huaban.android.muse.R
import com.huaban.android.muse.extensions.loadUrl
import com.huaban.android.muse.models.api.Board
import org.jetbrains.anko.onClick

class BoardAdapter(
    context: Context,
    dataList: ArrayList<Board>,
    onClicked: (title: String, boardId: Long) -> Unit
) : RecyclerView.Adapter<BoardAdapter.BoardViewHolder>() {

    var mBoardList = dataList
    var mContext = context
    var mOnClicked = onClicked

    /**
     * Swaps in the new list and redraws all rows, with no per-item diff.
     */
    fun setData(list: ArrayList<Board>) {
        mBoardList = list
        notifyDataSetChanged()
    }

    class BoardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var coverView: SimpleDraweeView = itemView.findViewById(R.id.mBoardCover) as SimpleDraweeView
        var titleText: TextView = itemView.findViewById(R.id.mBoardTitle) as TextView
    }

    override fun getItemCount(): Int {
        return mBoardList.size
    }

    override fun onBindViewHolder(holder: BoardViewHolder, position: Int) {
        val board = mBoardList[position]
        // The listener is set again on every bind, so a recycled row reports the board now at its
        // position.
        holder.itemView.onClick {
            mOnClicked(board.title, board.boardId)
        }
        holder.titleText.text = ""
        board.cover?.let {
            holder.coverView.loadUrl(it.squareNormalUrl())
        }
        holder.titleText.text = board.title
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): BoardViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        val v = LayoutInflater.from(mContext).inflate(R.layout.list_item_board, parent, false)
        return BoardViewHolder(v)
    }
}
