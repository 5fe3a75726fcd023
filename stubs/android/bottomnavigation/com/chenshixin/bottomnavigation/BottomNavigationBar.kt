// Stand-in for the bottom-navigation module: a tab row under a fragment container, one fragment of the pager adapter per tab.
package com.chenshixin.bottomnavigation

import android.content.Context
import android.graphics.Color
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentPagerAdapter
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** A tab: its title, the title colour when selected (a default when null), and its icons when not selected and selected. */
class BottomNavigationItem(val title: String, val selectedColor: Int?, val icon: Int, val selectedIcon: Int)

class BottomNavigationBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    /** Tab selection listener. */
    interface OnTabSelectedListener {
        /** Asked before tab i is selected; false keeps the current tab. */
        fun onTabWillBeSelected(i: Int): Boolean

        /** Tab i was selected. */
        fun onTabSelected(i: Int)

        /** Tab i was unselected. */
        fun onTabUnselected(i: Int)

        /** Tab i, already selected, was tapped again. */
        fun onTabReselected(i: Int)
    }

    private val container = FrameLayout(context).apply { id = CONTAINER_ID }
    private val tabRow = LinearLayout(context)
    private var items: List<BottomNavigationItem> = emptyList()
    private var adapter: FragmentPagerAdapter? = null
    private var listener: OnTabSelectedListener? = null
    private var selectedTab = -1

    init {
        orientation = VERTICAL
        addView(container, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(tabRow, LayoutParams(LayoutParams.MATCH_PARENT, dp(56)))
    }

    fun setTabItems(items: List<BottomNavigationItem>) {
        this.items = items
    }

    fun setFragmentPagerAdapter(adapter: FragmentPagerAdapter) {
        this.adapter = adapter
    }

    fun setOnTabSelectedListener(listener: OnTabSelectedListener) {
        this.listener = listener
    }

    /** Builds the tab views from the items; selects none. */
    fun buildTabs() {
        tabRow.removeAllViews()
        items.forEachIndexed { i, item ->
            val tab = FrameLayout(context).apply { setOnClickListener { setCurrentTab(i) } }
            val column = LinearLayout(context).apply {
                orientation = VERTICAL
                gravity = Gravity.CENTER
                addView(ImageView(context), LayoutParams(dp(24), dp(24)))
                addView(TextView(context).apply { text = item.title; textSize = 11f; gravity = Gravity.CENTER })
            }
            tab.addView(column, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            val badge = TextView(context).apply {
                setTextColor(Color.WHITE)
                setBackgroundColor(Color.RED)
                textSize = 10f
                visibility = View.GONE
            }
            tab.addView(badge, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
            tabRow.addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            showTab(i, false)
        }
    }

    /** Selects tab i if the listener agrees: shows its fragment (added on first use) and hides the others. */
    fun setCurrentTab(i: Int) {
        if (i == selectedTab) {
            listener?.onTabReselected(i)
            return
        }
        if (listener?.onTabWillBeSelected(i) == false) return
        val fragments = (context as FragmentActivity).supportFragmentManager
        val transaction = fragments.beginTransaction()
        for (tab in items.indices) {
            val fragment = fragments.findFragmentByTag(tagOf(tab))
            if (tab != i) fragment?.let { transaction.hide(it) }
            else if (fragment != null) transaction.show(fragment)
            else transaction.add(CONTAINER_ID, adapter!!.getItem(i), tagOf(i))
        }
        transaction.commitNowAllowingStateLoss()
        val previous = selectedTab
        selectedTab = i
        if (previous >= 0) {
            showTab(previous, false)
            listener?.onTabUnselected(previous)
        }
        showTab(i, true)
        listener?.onTabSelected(i)
    }

    /** Shows count on tab index's badge; hides the badge when count is 0 or less. */
    fun setBadgeCount(index: Int, count: Int) {
        val badge = (tabRow.getChildAt(index) as? FrameLayout)?.getChildAt(1) as? TextView ?: return
        badge.text = count.toString()
        badge.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    private fun showTab(i: Int, selected: Boolean) {
        val column = (tabRow.getChildAt(i) as? FrameLayout)?.getChildAt(0) as? LinearLayout ?: return
        val item = items[i]
        (column.getChildAt(0) as ImageView).setImageResource(if (selected) item.selectedIcon else item.icon)
        (column.getChildAt(1) as TextView).setTextColor(
                if (selected) item.selectedColor ?: SELECTED_COLOR else Color.GRAY)
    }

    private fun tagOf(i: Int) = "bottom_navigation_tab_$i"

    private fun dp(value: Int) =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    companion object {
        /** A fixed id, so fragments restored after a restart find their container again. */
        private const val CONTAINER_ID = 0x0b0a0001
        private val SELECTED_COLOR = Color.rgb(0xE0, 0x4A, 0x3C)
    }
}
