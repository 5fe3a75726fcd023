/*
 * Shows an editable sequence of description blocks, each either an image or a text, in a
 * RecyclerView with an optional header row, and hands every edit action back to the owner through
 * the constructor lambdas. The adapter inflates and binds the rows. Each item holder draws its
 * block and shows or hides an editing overlay (mask plus top and bottom insert bars) when tapped,
 * and the mask's visibility is the only record of that editing state. Insert, replace, delete and
 * sort buttons report a position with the header row already subtracted. The adapter never changes
 * the data itself, so the owner must update the list and refresh after a callback.
 */
package com.huaban.android.muse.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.huaban.android.muse.R
import com.huaban.android.muse.extensions.loadUrlAndChangeRatio
import com.huaban.android.muse.models.api.Media
import com.huaban.android.muse.models.api.ServiceDesc
import com.huaban.android.muse.ui.HeaderRecyclerViewAdapter
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick

class ServiceDescAdapter(
        val mContext: Context,
        val mOnInsertImageClicked: (replace: Boolean, position: Int) -> Unit,
        val mOnInsertTextClicked: (replace: Boolean, position: Int, text: String) -> Unit,
        val mOnItemDeleteCallback: (position: Int) -> Unit,
        val mSortCallback: (Unit) -> Unit) : HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Boolean, ServiceDesc, Any>() {
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ServiceDescVH {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_service_desc, parent, false)
        return ServiceDescVH(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        (holder as? ServiceDescVH)?.let {
            val item = getItem(position)!!
            // Example: with a header, adapter position 3 becomes block index 2, and that index is
            // what every callback receives.
            var realPosition = position
            // the header row is not part of the item positions
            if (hasHeader()) {
                realPosition--
            }

            it.bindItem(item, realPosition, itemCount)
            // Click listeners are set again on each bind, so a recycled holder always reports the
            // position and item of its current block.
            it.bindEvent(item, realPosition, itemCount,
                    mOnInsertImageClicked, mOnInsertTextClicked, mOnItemDeleteCallback, mSortCallback)
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?, viewType: Int): ServiceDescHeaderVH {
        val view = LayoutInflater.from(mContext).inflate(R.layout.header_service_desc, parent, false)
        return ServiceDescHeaderVH(view)
    }

    /**
     * The header's insert buttons report the header's own adapter position, not a block index.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        (holder as? ServiceDescHeaderVH)?.also {
            it.bindEvent(position, mOnInsertImageClicked, mOnInsertTextClicked)
            it.itemView.visibility = View.VISIBLE
        }
    }

    class ServiceDescVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each bind first closes the editing overlay, so a recycled row never shows another
         * block's open state.
         */
        fun bindItem(desc: ServiceDesc, position: Int, count: Int) {
            setInsertVisible(false, position, count)
            fixFirstAndLastInsert(position, count)

            // A type matching neither constant leaves the image and text views as the previous
            // bind left them.
            when (desc.type) {
                ServiceDesc.TYPE_IMAGE -> {
                    showImage(desc.image)
                }
                ServiceDesc.TYPE_TEXT -> {
                    showText(desc.text)
                }
            }
        }

        /**
         * The first block always shows its top insert bar and the last always shows its bottom
         * one, even when the overlay is closed. For example, with count 3, index 0 shows the top
         * bar and index 2 shows the bottom bar.
         */
        private fun fixFirstAndLastInsert(position: Int, count: Int) {
            if(position == 0){
                itemView.find<LinearLayout>(R.id.mDescTopInsert).visibility = View.VISIBLE
            }
            if(position == count - 1){
                itemView.find<LinearLayout>(R.id.mDescBottomInsert).visibility = View.VISIBLE
            }
        }

        fun bindEvent(item: ServiceDesc, position: Int, count: Int
                      , mOnInsertImageClicked: (replace: Boolean, position: Int) -> Unit
                      , mOnInsertTextClicked: (replace: Boolean, position: Int, text: String) -> Unit
                      , mOnItemDeleteCallback: (position: Int) -> Unit
                      , mSortCallback: (Unit) -> Unit) {

            // Tapping the row toggles the overlay, using the mask's current visibility as the
            // state.
            itemView.onClick {
                this@ServiceDescVH.setInsertVisible(!this@ServiceDescVH.isInEditing(), position, count)
            }

            itemView.find<FrameLayout>(R.id.mServiceDescInsertImageTop).onClick {
                mOnInsertImageClicked(false, position)
            }

            itemView.find<FrameLayout>(R.id.mServiceDescInsertTextTop).onClick {
                mOnInsertTextClicked(false, position, "")
            }

            // The bottom bars insert after this block, so block 2 asks for an insert at 3.
            itemView.find<FrameLayout>(R.id.mServiceDescInsertImageBottom).onClick {
                mOnInsertImageClicked(false, position + 1)
            }

            itemView.find<FrameLayout>(R.id.mServiceDescInsertTextBottom).onClick {
                mOnInsertTextClicked(false, position + 1, "")
            }

            itemView.find<Button>(R.id.mDescDelete).onClick {
                mOnItemDeleteCallback(position)
            }

            itemView.find<Button>(R.id.mDescSort).onClick {
                mSortCallback(Unit)
            }

            // Replace reuses the insert callbacks with replace set to true. For text, the current
            // text is passed so it can be edited.
            itemView.find<Button>(R.id.mDescReplace).onClick {
                if (item.isImage()) {
                    mOnInsertImageClicked(true, position)
                } else if (item.isText()) {
                    mOnInsertTextClicked(true, position, "${item.text}")
                }
            }
        }

        private fun isInEditing(): Boolean {
            // The mask is shown and hidden together with the insert bars, so its visibility stands
            // for the whole overlay.
            return itemView.find<LinearLayout>(R.id.mDescMask).visibility == View.VISIBLE
        }

        private fun setInsertVisible(isShow: Boolean, position: Int, count: Int) {
            val visible = when (isShow) {
                true -> View.VISIBLE
                false -> View.GONE
            }

            itemView.find<LinearLayout>(R.id.mDescTopInsert).visibility = visible
            itemView.find<LinearLayout>(R.id.mDescBottomInsert).visibility = visible
            itemView.find<LinearLayout>(R.id.mDescMask).visibility = visible

            // This runs after hiding the bars so that closing the overlay never hides the first
            // block's top bar or the last block's bottom bar.
            fixFirstAndLastInsert(position, count)
        }

        private fun showImage(media: Media?) {
            // A null media changes nothing, so the row keeps whatever views it showed before.
            if (media != null) {
                // The image is loaded from the media's square URL through loadUrlAndChangeRatio,
                // and then the text view is hidden.
                itemView.find<SimpleDraweeView>(R.id.mDescImage).loadUrlAndChangeRatio(media.squareNormalUrl())
                itemView.find<TextView>(R.id.mDescText).visibility = View.GONE
                itemView.find<SimpleDraweeView>(R.id.mDescImage).visibility = View.VISIBLE
            }
        }

        private fun showText(text: String?) {
            itemView.find<TextView>(R.id.mDescText).text = text
            itemView.find<TextView>(R.id.mDescText).visibility = View.VISIBLE
            itemView.find<SimpleDraweeView>(R.id.mDescImage).visibility = View.GONE
        }
    }

    class ServiceDescHeaderVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindEvent(position: Int,
                      mOnInsertImageClicked: (replace: Boolean, position: Int) -> Unit,
                      mOnInsertTextClicked: (replace: Boolean, position: Int, text: String) -> Unit) {
            itemView.find<FrameLayout>(R.id.mServiceDescInsertImage).onClick {
                mOnInsertImageClicked(false, position)
            }

            itemView.find<FrameLayout>(R.id.mServiceDescInsertText).onClick {
                mOnInsertTextClicked(false, position, "")
            }
        }
    }
}
