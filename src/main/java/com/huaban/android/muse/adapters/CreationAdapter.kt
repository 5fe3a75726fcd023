/*
 * Shows creations in a RecyclerView as rows with an image and its raw text. Tapping an image opens
 * a photo pager over the original-size URLs of the whole list, starting at that row. Rows load a
 * suitable-size URL instead. setData swaps the list and rebinds every row.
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
import com.huaban.android.muse.extensions.loadUrlAndChangeRatio
import com.huaban.android.muse.models.api.Creation
import com.huaban.android.muse.utils.ConfigManager

import me.itangqi.module.photoview.PagerPhotoViewActivity

import org.jetbrains.anko.onClick

class CreationAdapter(context: Context, dataList: ArrayList<Creation>) : RecyclerView.Adapter<CreationAdapter.CreationViewHolder>() {

    var mCreationList: ArrayList<Creation> = dataList
    var mContext: Context = context

    override fun getItemCount(): Int {
        return mCreationList.size
    }

    override fun onBindViewHolder(holder: CreationViewHolder, position: Int) {
        val creation = mCreationList [position]
        val imageUrl = creation.file.fixedSuitableUrl()
        holder.rawTextView.text = ""
        holder.imageView.loadUrlAndChangeRatio(imageUrl)
        // The listener captures the bind-time position. Since setData notifies a full change,
        // every row rebinds, so the index stays aligned with the list. For example, tapping row 3
        // opens the pager at index 2.
        holder.imageView.onClick{
            PagerPhotoViewActivity.from(mContext, getUrlList(), position, ConfigManager.getPhotoDownloadDirName())
        }
        holder.rawTextView.text = creation.rawText
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): CreationViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.list_item_creation, parent, false)
        return CreationViewHolder(view)
    }

    fun setData(list: ArrayList<Creation>) {
        // Only the reference is stored, so later edits to the caller's list show only after
        // another notify.
        this.mCreationList = list
        notifyDataSetChanged()
    }

    // Full-size image URLs of all creations, for the photo pager
    private fun getUrlList(): ArrayList<String>? {
        // Built in list order, so each URL's index equals its row position.
        val urlList = ArrayList<String>()
        mCreationList.forEach {
            urlList.add(it.file.originalFileUrl())
        }
        return urlList
    }


    class CreationViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        /**
         * Both ids must exist in list_item_creation, or the cast of a null lookup throws.
         */
        var imageView: SimpleDraweeView = itemView.findViewById(R.id.mCreationImage) as SimpleDraweeView
        var rawTextView: TextView   = itemView.findViewById(R.id.mCreationText) as TextView
    }

}
