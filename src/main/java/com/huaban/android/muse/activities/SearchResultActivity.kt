/*
 * Shows search results for a SearchModel that arrives as JSON in the intent. An int extra picks
 * whether a service list or a designer list fragment is hosted. The toolbar's filter item opens
 * FilterActivity as a modal, and its result rewrites sort, urgent and completeIn on a copy of the
 * model. That copy is then pushed to whichever fragment onCreate created.
 */
package com.huaban.android.muse.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.google.gson.Gson
import com.huaban.android.muse.R
import com.huaban.android.muse.extensions.insertNavigationbarToTop
import com.huaban.android.muse.fragments.DesignerFragment
import com.huaban.android.muse.fragments.ServiceFragment
import com.huaban.android.muse.models.SearchModel
import com.huaban.android.muse.utils.ConfigManager
import kotlinx.android.synthetic.main.acitivity_search_result.*

class SearchResultActivity : BaseActivity() {
    // A missing extra yields 0, the same value as SEARCH_TYPE_SERVICE.
    val searchType: Int by lazy {
        intent.getIntExtra(EXTRA_SEARCH_TYPE, 0)
    }
    // This starts as an empty model, is replaced in onCreate by the decoded intent extra, and is
    // replaced again by a new copy after each accepted filter result.
    var mSearchModel = SearchModel()

    // onCreate sets only one of these two fields, chosen by searchType; the other stays null, so
    // the safe calls in onActivityResult skip it.
    var mServiceFragment: ServiceFragment? = null
    var mDesignerFragment: DesignerFragment? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acitivity_search_result)
        // This must run before initTitle, which reads category from the decoded model for the
        // title.
        this.mSearchModel = Gson().fromJson(intent.getStringExtra(EXTRA_SEARCH_MODEL), SearchModel::class.java)

        initTitle()
        with(supportFragmentManager.beginTransaction()) {
            if (searchType == SEARCH_TYPE_SERVICE) {
                mServiceFragment = ServiceFragment.newInstance(false)
                add(R.id.searchResultListFragment, mServiceFragment)

                commit()
                mServiceFragment?.setSearchModel(mSearchModel)
            } else {
                mDesignerFragment = DesignerFragment.newInstance(false)
                add(R.id.searchResultListFragment, mDesignerFragment)
                commit()
                mDesignerFragment?.setSearchModel(mSearchModel)
            }
        }

    }

    private fun initTitle() {
        // The click listener returns true for every item, so all clicks count as handled, but only
        // action_filter starts an activity, with only the service options shown.
        linearContainer.insertNavigationbarToTop(this, mSearchModel.category ?: "", R.menu.menu_search_result, Toolbar.OnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_filter -> {
                    val intent = Intent(this@SearchResultActivity, FilterActivity::class.java)
                    intent.putExtra(FilterActivity.EXTRA_SHOW_SERVICE_ONLY_OPTIONS, true)
                    // The filter's answer returns through onActivityResult under REQUEST_FILTER.
                    startModalActivityForResult(intent, REQUEST_FILTER)
                }
            }
            true
        })

        initDefaultTitle(mSearchModel.category ?: "")
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed filter leaves both the current model and the fragment unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        if (requestCode == REQUEST_FILTER) {
            // sort and time become null when data is null or the extra is absent; a null sort is
            // kept as null rather than passed to the id lookup.
            val sort = data?.getStringExtra(FilterActivity.RESULT_SORT)

            val time = data?.getStringExtra(FilterActivity.RESULT_TIME)

            // urgent stays null when the filter sent no value, which keeps it distinct from an
            // explicit false.
            val urgent = if (data?.hasExtra(FilterActivity.RESULT_URGENT) == true) {
                data?.getBooleanExtra(FilterActivity.RESULT_URGENT, false)
            } else {
                null
            }
            // copy keeps every other field of the model; the sort label becomes its server id.
            mSearchModel = mSearchModel.copy(sort = sort?.let { ConfigManager.getSortIdByKeyword(it) }, urgent = urgent, completeIn = time)
            // Only the fragment created in onCreate is non-null, so only that one receives the
            // filtered model.
            mServiceFragment ?.setSearchModel(mSearchModel)
            mDesignerFragment ?.setSearchModel(mSearchModel)

        }
    }

    companion object {
        val EXTRA_SEARCH_MODEL: String = "extra_search_model"
        val EXTRA_SEARCH_TYPE: String = "extra_search_type"
        val SEARCH_TYPE_DESIGNER = 1
        val SEARCH_TYPE_SERVICE = 0
        val REQUEST_FILTER = 4096

    }
}
