package com.huaban.android.muse.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.huaban.android.muse.R
import com.huaban.android.muse.extensions.loadUrl
import com.huaban.android.muse.models.Menu
import org.jetbrains.anko.find

/**
 * Rows of the Me and settings lists: an avatar when the menu has one, the title, the subtitle,
 * an arrow when asked for, and a gap above a row that starts a section.
 */
class MenuListAdapter(val mContext: Context, val mMenus: List<Menu>) : BaseAdapter() {

    override fun getCount() = mMenus.size

    override fun getItem(position: Int) = mMenus[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(mContext).inflate(R.layout.list_item_menu, parent, false)
        val (title, subtitle, showArrow, _, sectionStart, avatarUrl) = mMenus[position]
        view.find<TextView>(R.id.menuTitle).text = title
        view.find<TextView>(R.id.menuSubtitle).text = subtitle
        view.find<View>(R.id.menuArrow).visibility = if (showArrow) View.VISIBLE else View.GONE
        view.find<View>(R.id.menuGap).visibility = if (sectionStart) View.VISIBLE else View.GONE
        val avatar = view.find<SimpleDraweeView>(R.id.menuAvatar)
        avatar.visibility = if (avatarUrl != null) View.VISIBLE else View.GONE
        avatar.loadUrl(avatarUrl)
        return view
    }
}
