/*
 * Shows a paged list of services, either recommended ones or ones filtered by a search model,
 * inside the shared search-result fragment. The boolean that newInstance stores in the arguments
 * decides both which request is made for each page and whether the submit-requirement view is
 * shown. Tapping a service opens the detail screen with that service passed as a JSON string. The
 * fragment stays registered on the default EventBus from onCreate to onDestroy, and reloads when a
 * changed service is one it is showing.
 */
package com.huaban.android.muse.fragments

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.huaban.android.muse.activities.ServiceDetailActivity
import com.huaban.android.muse.adapters.BaseSearchResultAdapter
import com.huaban.android.muse.adapters.ServiceAdapter
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.models.SearchModel
import com.huaban.android.muse.models.api.Service
import com.huaban.android.muse.models.api.toJsonString
import com.huaban.android.muse.services.apis.ServiceAPI
import com.huaban.android.muse.utils.event.ServiceChangedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.Call

class ServiceFragment : BaseSearchResultFragment<Service, ServiceAdapter.ServiceViewHolder>() {

    companion object {
        val EXTRA_IS_SHOW_RECOMMENDS = "extra_is_show_recommends"

        fun newInstance(isShowRecommends: Boolean): ServiceFragment {
            val fragment = ServiceFragment()
            val bundle = Bundle()
            bundle.putBoolean(EXTRA_IS_SHOW_RECOMMENDS, isShowRecommends)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Read once from the arguments set by newInstance
    val isShowRecommends: Boolean by lazy {
        // The non-null assertion throws if the fragment was created without arguments; a bundle
        // lacking the key yields false.
        arguments!!.getBoolean(EXTRA_IS_SHOW_RECOMMENDS, false)
    }
    /**
     * Built once per fragment instance, at construction time.
     */
    val mServiceAPI: ServiceAPI = ApiClient.RetrofitProvider.create(ServiceAPI::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so events reach this fragment for its whole
        // lifetime, even while its view is gone.
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun getSubmitRequirementVisibility(): Int {
        return if (isShowRecommends) View.VISIBLE else View.GONE
    }

    override fun getAdapter(): BaseSearchResultAdapter<Service, ServiceAdapter.ServiceViewHolder> = ServiceAdapter(context, mResultList, { service: Service ->
        val intent = Intent(activity, ServiceDetailActivity::class.java)
        intent.putExtra(ServiceDetailActivity.KEY_SERVICE, service.toJsonString())
        activity.startActivity(intent)
    })

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun fetchResultSearchModel(searchModel: SearchModel, page: Int): Call<List<Service>> {
        // Recommends mode ignores the search model completely and sends only the page number.
        return if (isShowRecommends) {
            mServiceAPI.fetchRecommendServices(page)
        } else {
            mServiceAPI.fetchServices(searchModel.categoryParameter(), searchModel.subCategoryParameter(), searchModel.urgent,
                    searchModel.sortParamter(), searchModel.order, searchModel.priceRange, searchModel.keyword,
                    searchModel.city, page, completeIn = searchModel.completeInParameter())
        }
    }

    @Subscribe
    fun serviceUpdate(serviceUpdate: ServiceChangedEvent) {
        // Returning after the first match means one event triggers at most one refresh, even if
        // the list holds the same serviceId more than once. Events for services not in the list
        // are ignored.
        this.mResultList.forEach {
            if (TextUtils.equals(it.serviceId, serviceUpdate.service.serviceId)) {
                this.refreshData()
                return
            }
        }
    }
}
