/*
 * Lists designers in a search-result fragment, either as a plain paged list of recommended
 * designers or as a filtered search. A boolean in the fragment's arguments, set by newInstance,
 * picks the mode. The same flag also decides whether the submit-requirement view is shown.
 */
package com.huaban.android.muse.fragments

import android.os.Bundle
import android.view.View
import com.huaban.android.muse.adapters.BaseSearchResultAdapter
import com.huaban.android.muse.adapters.DesignerAdapter
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.models.SearchModel
import com.huaban.android.muse.models.api.User
import com.huaban.android.muse.services.apis.UserAPI
import retrofit2.Call

class DesignerFragment : BaseSearchResultFragment<User, DesignerAdapter.DesigerViewHolder>() {
    /**
     * Read once, on first access, so the arguments bundle must be set before then; a missing key
     * yields false.
     */
    private val isShowRecommendsLazy: Lazy<Boolean> = lazy {
        arguments.getBoolean(EXTRA_IS_SHOW_RECOMMENDS, false)
    }

    val isShowRecommends: Boolean get() = isShowRecommendsLazy.value

    override fun getAdapter(): BaseSearchResultAdapter<User, DesignerAdapter.DesigerViewHolder> = DesignerAdapter(context, mResultList)

    override fun getSubmitRequirementVisibility(): Int {
        return if (isShowRecommends) View.VISIBLE else View.GONE
    }

    override fun fetchResultSearchModel(searchModel: SearchModel, page: Int): Call<List<User>> {
        // Recommended designers ignore the search filters and only page through results
        return if (isShowRecommends) {
            // Only the page number is sent here.
            mUserAPI.getDesigners(page)
        } else {
            // Each argument comes from searchModel except the page; the majorParameter and
            // sortParamter calls derive their values from it.
            mUserAPI.searchDesigners(searchModel.majorParameter(), searchModel.sortParamter(), searchModel.order, searchModel.keyword, searchModel.city, page)
        }
    }

    /**
     * Created at construction, one proxy per fragment instance.
     */
    val mUserAPI: UserAPI = ApiClient.RetrofitProvider.create(UserAPI::class.java)

    companion object {
        val EXTRA_IS_SHOW_RECOMMENDS = "extra_is_show_recommends"

        // Storing the flag in the arguments bundle keeps it available after the fragment is
        // recreated.
        fun newInstance(isShowRecommends: Boolean): DesignerFragment {
            val designerFragment = DesignerFragment()
            val bundle = Bundle()
            bundle.putBoolean(EXTRA_IS_SHOW_RECOMMENDS, isShowRecommends)
            designerFragment.arguments = bundle
            return designerFragment
        }
    }
}
