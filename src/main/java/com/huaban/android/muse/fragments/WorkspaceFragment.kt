/*
 * Shows a logged-in user's workspace as a toolbar spinner over a three-tab pager. On each resume
 * it loads the current user from realm, builds the spinner entries from the user's designer flag,
 * then creates the pager adapter. Choosing a spinner entry writes mType, copies it into the
 * adapter and rebuilds the pages. The adapter asks FragmentFactory for each page by type and
 * position.
 */
package com.huaban.android.muse.fragments

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.AdapterView
import com.huaban.android.muse.R
import com.huaban.android.muse.activities.ToolbarManager
import com.huaban.android.muse.adapters.CheckedSpinnerAdapter
import com.huaban.android.muse.extensions.fetchUser
import com.huaban.android.muse.extensions.getCurrentHBUser
import com.huaban.android.muse.fragments.common.BaseFragment
import com.huaban.android.muse.models.api.User
import kotlinx.android.synthetic.main.fragment_workspace.*
import submodules.huaban.common.auth.AccountManager

class WorkspaceFragment : BaseFragment(), ToolbarManager {
    /**
     * Resolved from the fragment's view on first access, so it must not be read before the view
     * exists.
     */
    override val toolbar: Toolbar by lazy { view?.findViewById<View>(R.id.toolbar) as Toolbar }
    /**
     * Holds the type shared by the spinner listener and the pager adapter, starting as sold.
     */
    var mType =TYPE_SOLD
    var mAdapter:WorkSpacePagerAdapter? = null
    override fun onResume() {
        super.onResume()
        // When logged out, neither the toolbar nor the pager is set up.
        if (AccountManager.getInstance().isLoggedIn()) {
            // Each resume rebuilds the spinner and replaces the pager adapter.
            realm.fetchUser(getCurrentHBUser()!!.userId) { user ->
                initToolbar(user)
                initTabLayout()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_workspace
    }

    private fun initToolbar(user: User?) {
        // A null user counts as a non-designer, who sees only the bought entry.
        val isDesigner = user?.isCreationDesigner ?: false
        val menus = if (isDesigner) {
            listOf(getString(R.string.workspace_sold), getString(R.string.workspace_bought))
        } else {
            listOf(getString(R.string.workspace_bought))
        }

        title_text.text = menus[0]

        toolbar_choose_area.setOnClickListener {
            toolbar_spinner.performClick()
        }

        val adapter = CheckedSpinnerAdapter(activity, R.layout.spinner_checked_toolbar, menus, toolbar_spinner)
        adapter.setDropDownViewResource(R.layout.spinner_toolbar_item)
        toolbar_spinner.adapter = adapter
        toolbar_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            // mAdapter may still be null here, and then the ?. calls do nothing.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 means sold only for designers; a non-designer's single entry at
                // position 0 selects bought.
                if(position == 0&&isDesigner) {
                    mType = TYPE_SOLD
                }else {
                    mType = TYPE_BOUGHT
                }
                title_text.text = menus[position]
                mAdapter?.setType(mType)
                mAdapter?.notifyDataSetChanged()
            }
        }
    }
    private fun initTabLayout() {
        // Takes the type current at creation time, which is sold unless a selection has already
        // changed it.
        mAdapter = WorkSpacePagerAdapter(childFragmentManager, activity, mType)
        viewpager.adapter =mAdapter
        tabLayout.setupWithViewPager(viewpager)
    }



    class WorkSpacePagerAdapter (fm: FragmentManager, val mContext: Context, var mType:String) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment? {
            return FragmentFactory.create(mType, position)
        }

        /**
         * Three fixed pages: doing, done and closed.
         */
        override fun getCount(): Int {
            return 3
        }

        // Forces the pages to be recreated after the type changes
        override fun getItemPosition(`object`: Any?) = PagerAdapter.POSITION_NONE
        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> mContext.getString(R.string.wp_doing)
                1 -> mContext.getString(R.string.wp_done)
                2 -> mContext.getString(R.string.wp_closed)
                else -> ""
            }
        }

        /**
         * Only stores the type; the caller must call notifyDataSetChanged for the pages to change.
         */
        fun setType (type:String){
            mType = type
        }
    }

    companion object {
        val TYPE_SOLD  = "sold"
        val TYPE_BOUGHT  = "bought"

        fun newInstance (): WorkspaceFragment {
            val fragment = WorkspaceFragment()
            return fragment
        }
    }

}
