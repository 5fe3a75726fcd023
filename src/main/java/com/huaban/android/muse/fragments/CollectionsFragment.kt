/*
 * Shows the current user's services in a two-column grid, loaded page by page from the user API
 * into the shared mServiceList. Opening the view, pulling to refresh, or a ServiceChangedEvent
 * from the default EventBus reloads the first page. Scrolling near the end appends the next page.
 * Once a page comes back shorter than the page limit, mNoMoreData stops further page requests.
 * Every network callback returns early if the fragment is no longer added, so it does not touch
 * views after detach.
 */
package com.huaban.android.muse.fragments

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.huaban.android.muse.R
import com.huaban.android.muse.adapters.ServiceAdapter
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.extensions.getCurrentHBUser
import com.huaban.android.muse.fragments.common.BaseFragment
import com.huaban.android.muse.models.api.Service
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.services.apis.MuseAPI
import com.huaban.android.muse.services.apis.UserAPI
import com.huaban.android.muse.ui.GridSpacingItemDecoration
import com.huaban.android.muse.utils.event.ServiceChangedEvent
import kotlinx.android.synthetic.main.fragment_collection_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.dip

class CollectionsFragment : BaseFragment() {
    /**
     * Read on first use; the !! throws if there is no current user when refreshData first runs.
     */
    val mUserId by lazy { getCurrentHBUser()!!.userId }
    val mUserAPI = ApiClient.RetrofitProvider.create(UserAPI::class.java)
    val mServiceList = arrayListOf<Service>()
    /**
     * Lazy because the context only exists once the fragment is attached; it is first built in
     * initRecyclerView.
     */
    val mAdapter: ServiceAdapter by lazy { ServiceAdapter(this.context, mServiceList) }

    override fun getLayoutId() = R.layout.fragment_collection_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        refreshData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Set after every response; while true, loadMore only hides its progress indicator and sends
     * no request.
     */
    var mNoMoreData: Boolean = false

    private fun initRecyclerView() {
        val spacingInPixels = activity.dip(8)
        mServiceRV.setLayoutManager(GridLayoutManager(context, 2))
        mServiceRV.addItemDecoration(
                GridSpacingItemDecoration(2, spacingInPixels, true))
        mServiceRV.adapter = mAdapter
        mServiceRV.setRefreshListener { refreshData() }
        mServiceRV.setupMoreListener({ overallItemsCount, _, _ ->
            loadMore(overallItemsCount)
        }, 1)
    }

    private fun refreshData() {
        mServiceRV.swipeToRefresh.isRefreshing = true

        mUserAPI.getServices(mUserId)
                .enqueueWithBlock { t, res, _  ->
                    if (!isAdded) return@enqueueWithBlock
                    // The spinner stops before the error check, so a failed request does not leave
                    // it spinning.
                    mServiceRV.swipeToRefresh.isRefreshing = false
                    t?.let { return@enqueueWithBlock }

                    // Clearing first makes the fresh page replace all pages loaded earlier.
                    mServiceList.clear()
                    val list = res?.body() ?: return@enqueueWithBlock

                    mServiceList.addAll(list)
                    // For example, with a limit of 20, a page of 13 items sets this to true.
                    mNoMoreData = list.size < MuseAPI.defaultPageLimit
                    mAdapter.setData(mServiceList)
                }
    }

    /**
     * The page number comes from the items already shown: with a limit of 20 and 40 items, 40 / 20
     * + 1 requests page 3.
     */
    private fun loadMore(overallItemsCount: Int) {
        if (mNoMoreData) {
            mServiceRV.hideMoreProgress()
        } else {
            // pages are 1-based
            mUserAPI.getServices(mUserId, overallItemsCount / MuseAPI.defaultPageLimit + 1)
                    .enqueueWithBlock { t, res, _ ->
                        if (!isAdded) return@enqueueWithBlock

                        mServiceRV.hideMoreProgress()
                        t?.let { return@enqueueWithBlock }

                        val list = res?.body() ?: return@enqueueWithBlock

                        // Unlike refreshData, this appends to the list and keeps the earlier
                        // pages.
                        mServiceList.addAll(list)
                        mNoMoreData = list.size < MuseAPI.defaultPageLimit
                        mAdapter.setData(mServiceList)
                    }
        }
    }

    @Subscribe
    fun serviceUpdate(serviceUpdate: ServiceChangedEvent) {
        // Any service change reloads from the first page and discards appended pages.
        refreshData()
    }

    companion object {

        fun newInstance(): CollectionsFragment {
            // The fragment is created with no arguments bundle.
            val fragment = CollectionsFragment()

            return fragment
        }
    }
}
