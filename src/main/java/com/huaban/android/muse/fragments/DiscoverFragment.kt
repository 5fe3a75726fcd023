/*
 * Hosts a two-tab discover screen for services and designers in a view pager. It turns either a
 * category pick or a returned search keyword into a SearchModel, then opens the search result
 * screen. The toolbar filter opens a dialog with the current tab's categories; a pick updates that
 * tab's selection, rebuilds mSearchModel and navigates. The search action starts SearchActivity
 * for a result, and onActivityResult swaps in a global keyword search. gotoSearchResultActivity
 * reads mSearchModel and the current tab, so the model must be set before it is called.
 */
package com.huaban.android.muse.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.widget.Toolbar
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.huaban.android.muse.R
import com.huaban.android.muse.activities.SearchActivity
import com.huaban.android.muse.activities.SearchResultActivity
import com.huaban.android.muse.activities.ToolbarManager
import com.huaban.android.muse.fragments.common.BaseFragment
import com.huaban.android.muse.models.SearchModel
import com.huaban.android.muse.utils.ConfigManager
import kotlinx.android.synthetic.main.fragment_discover.*

class DiscoverFragment : BaseFragment(), ToolbarManager {

    var mAllServiceCategories: List<String> = ConfigManager.getAllSuperCategoryNames()

    var mAllDesignerCategories: List<String> = ConfigManager.getDomainNameList()

    // Defaults to the first entry, so creating the fragment throws if the configured list is
    // empty; property initialisers run in declaration order, so the lists above are already filled
    // here.
    var mSelectedServiceCategory: String = mAllServiceCategories[0]

    var mSelectedDesignerCategory: String = mAllDesignerCategories[0]

    // Starts as a non-global search on the first service category; onActivityResult navigates with
    // it unchanged when a successful result carries another request code.
    var mSearchModel: SearchModel = SearchModel(
            isGlobalSearch = false,
            serviceCategoryName = mAllServiceCategories[0]
    )

    // Looked up on each use, so a recreated view's toolbar is the one used; it needs the view to
    // exist, and the cast throws if it is null.
    override val toolbar: Toolbar get() = view?.findViewById<Toolbar>(R.id.toolbar) as Toolbar

    companion object {

        /**
         * Request code that onActivityResult matches to treat the returned data as a keyword
         * search.
         */
        val REQUEST_SEARCH = 4353

        /**
         * Page indices shared by the adapter, the dialog and the search-type extra sent to
         * SearchResultActivity.
         */
        val INDEX_SERVICE = 0

        val INDEX_DESIGNER = 1

        fun newInstance(): DiscoverFragment = DiscoverFragment()
    }

    override fun getLayoutId() = R.layout.fragment_discover

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initToolbar()

        initViewpager()
    }


    private fun initToolbar() {

        setToolbarMenu(R.menu.menu_service, Toolbar.OnMenuItemClickListener { item ->
            when (item.itemId) {

                R.id.action_filter -> {
                    // The current page decides which category list the dialog shows.
                    showCategoryDialog(viewpager.currentItem)
                }

                R.id.action_search -> {
                    startActivityForResult(Intent(activity, SearchActivity::class.java), REQUEST_SEARCH)
                }
            }
            // Every item is reported as handled, including ids matched by neither branch.
            return@OnMenuItemClickListener true
        })
    }

    private fun showCategoryDialog(currentPosition: Int) {

        val list: List<String>?

        if (currentPosition == INDEX_SERVICE) {
            list = mAllServiceCategories

        }else {
            list = mAllDesignerCategories
        }

        MaterialDialog.Builder(activity)
                .items(*emptyArray<CharSequence>())
                .title("请选择分类")
                .items(list)
                .itemsCallback(object : MaterialDialog.ListCallback {
                    // which indexes the same list the dialog was built from; picking the third
                    // entry on the designer tab sets mSelectedDesignerCategory to
                    // mAllDesignerCategories[2].
                    override fun onSelection(dialog: MaterialDialog?, itemView: View?, which: Int, text: CharSequence?) {

                        if (currentPosition == INDEX_SERVICE) {

                            mSelectedServiceCategory = mAllServiceCategories[which]

                        }else {

                            mSelectedDesignerCategory = mAllDesignerCategories[which]
                        }

                        // Runs before navigation so the serialized model carries the new pick.
                        refreshCategoryInSearchModel()

                        gotoSearchResultActivity()

                        dialog!!.dismiss()

                    }
                }).show()
    }

    // Branches on the pager's current page, and both branches put the chosen name into
    // serviceCategoryName.
    private fun refreshCategoryInSearchModel() {

        if (viewpager.currentItem == INDEX_SERVICE) {

            mSearchModel = SearchModel(
                    isGlobalSearch = false,
                    serviceCategoryName = mSelectedServiceCategory
            )

        }else {

            mSearchModel = SearchModel(
                    isGlobalSearch = false,
                    serviceCategoryName = mSelectedDesignerCategory
            )
        }
    }

    private fun initViewpager() {
        val adapter: DiscoverAdapter = DiscoverAdapter(childFragmentManager)
        viewpager.adapter = adapter

        tabLayout.setupWithViewPager(viewpager)
    }

    class DiscoverAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Only positions 0 and 1 occur because getCount is 2; position 0 gives services and 1
         * gives designers.
         */
        override fun getItem(position: Int): Fragment? = when (position) {
            INDEX_SERVICE -> ServiceFragment.newInstance(true)
            else -> DesignerFragment.newInstance(true)
        }

        override fun getCount() = 2

        override fun getPageTitle(position: Int): CharSequence? = when (position) {
            INDEX_SERVICE -> "推荐服务"
            else -> "推荐设计师"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQUEST_SEARCH) {

                // Null when no data Intent came back, giving a global search with a null keyword.
                val keyword = data?.getStringExtra(SearchActivity.RESULT_KEYWORD)
                
                refreshCategoryInSearchModel()

                // Replaces the whole model, so no category is kept for a keyword search.
                mSearchModel = SearchModel(
                        isGlobalSearch = true,
                        keyword = keyword
                )
            }

            gotoSearchResultActivity()
        }
    }

    private fun gotoSearchResultActivity() {

        // The model is serialized now, so changes made during the delay below do not reach the
        // launched screen.
        val searchModelString = Gson().toJson(mSearchModel)

        val intent = Intent(activity, SearchResultActivity::class.java)
        intent.putExtra(SearchResultActivity.EXTRA_SEARCH_MODEL, searchModelString)
        // The search type is the page index, 0 for services or 1 for designers.
        intent.putExtra(SearchResultActivity.EXTRA_SEARCH_TYPE, viewpager.currentItem)

        // The launch runs on the main thread 400 ms later, after the dialog has had time to
        // dismiss.
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                startActivity(intent)
            }
        }, 400L)
    }
}
