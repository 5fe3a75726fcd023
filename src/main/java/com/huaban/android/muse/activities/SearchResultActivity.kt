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
import kotlinx.android.synthetic.main.acitivity_search_result.*

class SearchResultActivity : BaseActivity() {
    // A missing extra yields 0, the same value as SEARCH_TYPE_DESIGNER.
    val searchType: Int by lazy {
        intent.getIntExtra(EXTRA_SEARCH_TYPE, 0)
    }
    var mSearchModel = SearchModel()

    var mServiceFragment: ServiceFragment? = null
    var mDesignerFragment: DesignerFragment? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acitivity_search_result)
        // The JSON extra replaces the default model, and initTitle below reads its category, so
        // this must run first.
        this.mSearchModel = Gson().fromJson(intent.getStringExtra(EXTRA_SEARCH_MODEL), SearchModel::class.java)

        initTitle()
        with(supportFragmentManager.beginTransaction()) {
            if (searchType == SEARCH_TYPE_DESIGNER) {
                mServiceFragment = ServiceFragment.newInstance(false)
                add(R.id.searchResultListFragment, mServiceFragment)

                commit()
                // commit() is asynchronous, so the model is handed to the fragment instance before
                // it is attached.
                mServiceFragment?.updateSearchModel(mSearchModel)
            } else {
                mDesignerFragment = DesignerFragment.newInstance(false)
                add(R.id.searchResultListFragment, mDesignerFragment)
                commit()
                mDesignerFragment?.updateSearchModel(mSearchModel)
            }
        }

    }

    private fun initTitle() {
        insertNavigationbarToTop(linearContainer, this, mSearchModel.category ?: "", R.menu.menu_search_result, Toolbar.OnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_filter -> {
                    val intent = Intent(this@SearchResultActivity, FilterActivity::class.java)
                    intent.putExtra(FilterActivity.EXTRA_FROM_SEARCH, true)
                    startModalActivityForResult(intent, REQUEST_FILTER)
                }
            }
            // Returning true marks every menu click as handled, including items other than filter.
            true
        })

        initDefaultTitle(mSearchModel.category ?: "")
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled filter leaves the current model and the fragments untouched.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        if (requestCode == REQUEST_FILTER) {
            val category = data?.getStringExtra(FilterActivity.RESULT_CATEGORY)

            val categoryKey = data?.getStringExtra(FilterActivity.RESULT_CATEGORY_KEY)

            // check_now stays null when the filter sent no value, which keeps it distinct from an
            // explicit false.
            val categoryData = if (data?.hasExtra(FilterActivity.RESULT_CHECK_NOW) == true) {
                data?.getBooleanExtra(FilterActivity.RESULT_CHECK_NOW, false)
            } else {
                null
            }
            // copy keeps every other field of the model, and open_to_hire is forced to true after
            // any filter result.
            mSearchModel = mSearchModel.copy(q = category, categories = categoryKey, check_now = categoryData, open_to_hire = true)
            // onCreate creates only one of the two fragments, so only that one receives the
            // update.
            mServiceFragment ?.updateSearchModel(mSearchModel)
            mDesignerFragment ?.updateSearchModel(mSearchModel)

        }
    }

    companion object {
        val EXTRA_SEARCH_MODEL: String = "extra_search_model"
        val EXTRA_SEARCH_TYPE: String = "extra_search_type"
        val SEARCH_TYPE_DESIGNER = 0
        val SEARCH_TYPE_SERVICE = 1
        val REQUEST_FILTER = 4096

    }
}
