/*
 * Shows a list of designers as cards with an avatar, a username and a major category, and opens a
 * user screen on tap. onCreateViewHolder builds each card in code with Anko and tags the three
 * subviews with the adapter's id fields. onBindViewHolder finds those subviews again by the same
 * ids through fetchItemSubviewById and fills them from the User at that position. Both binding and
 * getItemCount read mDataList, the list held by the base class.
 */
package com.huaban.android.muse.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.huaban.android.muse.R
import com.huaban.android.muse.activities.UserActivity
import com.huaban.android.muse.models.api.User

import org.jetbrains.anko.UI
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageURI
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

class DesignerAdapter(context: Context,
                      dataList: ArrayList<User>) :
        BaseSearchResultAdapter<User, DesignerAdapter.DesigerViewHolder>(dataList) {

    // View ids used to look up the subviews of an item layout
    val idUsername: Int  = 4657
    val idAvatarImageView: Int = 1192468
    val idMajorTextView: Int = 1249841

    /**
     * Kept so that layout building and the click handler both use the context passed in; the click
     * starts UserActivity from it.
     */
    val finalContext = context

    override fun onBindViewHolder(holder: DesigerViewHolder?, position: Int) {
        // These casts rely on onCreateViewHolder having given these ids to a TextView and a
        // SimpleDraweeView.
        var usernameTextView = holder?.fetchItemSubviewById(idUsername) as TextView
        var avatarImageView = holder?.fetchItemSubviewById(idAvatarImageView) as SimpleDraweeView
        var majorTextView = holder?.fetchItemSubviewById(idMajorTextView) as TextView

        var designer = mDataList[position]
        holder?.itemView?.setTag(designer)
        usernameTextView.text = designer.username
        // The placeholder color fills the circle until the avatar image loads.
        avatarImageView.hierarchy.setPlaceholderImage(R.color.colorPrimary)
        avatarImageView.imageURI = Uri.parse(designer.avatar?.avatarBiggerUrl() ?: "")

        majorTextView.text = designer.majorCategoryTitle()

        // The listener is replaced on every bind, so a recycled card always opens the designer now
        // shown; that User goes to UserActivity as JSON under EXTRA_USER.
        holder?.itemView?.onClick {
            var intent: Intent = Intent(finalContext, UserActivity::class.java)
            intent.putExtra(UserActivity.EXTRA_USER, designer.toJsonString())
            finalContext.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): DesigerViewHolder? {
        // Each subview's id here must match the field that onBindViewHolder looks up.
        val view = finalContext.UI {
            verticalLayout {
                // Width and height both use dip(100), so the avatar stays square and
                // RoundingParams.asCircle() renders it as a full circle.
                val avatarSize = 100
                simpleDrawView {
                    id = idAvatarImageView
                    hierarchy.roundingParams = RoundingParams.asCircle()
                }.lparams(width = dip(avatarSize), height = dip(avatarSize)) {
                    topMargin = dip(12)
                    gravity = Gravity.CENTER_HORIZONTAL
                }

                // This text is only the initial value; onBindViewHolder overwrites it.
                textView("我是一个花瓣") {
                    id = idUsername
                    textSize = 14f
                    textColor = context.resources.getColor(R.color.greyish_brown)
                    gravity = Gravity.CENTER_HORIZONTAL
                }.lparams(width = matchParent, height = dip(20)) {
                    topMargin = dip(12)
                }

                textView("UI设计师") {
                    id = idMajorTextView
                    textSize = 10f
                    textColor = context.resources.getColor(R.color.greyish_brown)
                    gravity = Gravity.CENTER_HORIZONTAL
                }.lparams(width = matchParent, height = dip(14)) {
                    topMargin = dip(8)
                }
                bottomPadding = dip(21)
            }
        }.view
        return DesigerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    fun RecyclerView.ViewHolder.fetchItemSubviewById(id: Int): View {
        return this.itemView.findViewById(id)
    }

    /**
     * Subviews are looked up by id on every bind rather than cached in the holder.
     */
    class DesigerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
