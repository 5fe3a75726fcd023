/*
 * Inflates the shared toolbar layout, wires its navigation icon to the activity's back press, and
 * can attach a menu. It then inserts the toolbar as the first child of the receiving LinearLayout
 * so it sits above the existing content.
 */
package com.huaban.android.muse.extensions

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.huaban.android.muse.R

/**
 * Add a toolbar with back button.
 */

fun LinearLayout.insertNavigationbarToTop(activity: AppCompatActivity, title: String = "", menuRes: Int? = null, menuItemClickListener: Toolbar.OnMenuItemClickListener? = null): Toolbar? {
    // Inflated without a parent, so addView supplies the layout params later.
    val toolBarView: Toolbar? = activity.layoutInflater.inflate(R.layout.toolbar_layout, null) as Toolbar?

    toolBarView?.apply {
        setTitle(title)
        setNavigationIcon(R.drawable.ic_arrow_back)
        val onBackBtnClickListener = View.OnClickListener { activity.onBackPressed() }
        setNavigationOnClickListener(onBackBtnClickListener)

        // A menu is set only when both the resource and the listener are given; clearing first
        // stops items from an earlier inflation from stacking up.
        if (menuRes != null && menuItemClickListener != null) {
            menu.clear()
            inflateMenu(menuRes)
            setOnMenuItemClickListener(menuItemClickListener)
        }
    }

    // Set on the containing layout, not on the toolbar.
    fitsSystemWindows = true

    val linearParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
    // Index 0 places the toolbar above any children already in the layout, at full width and
    // wrapping its height.
    this.addView(toolBarView, 0, linearParams)
    return toolBarView
}
