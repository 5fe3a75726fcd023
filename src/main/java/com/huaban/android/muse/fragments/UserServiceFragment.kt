/*
 * Shows one user's services in a two-column grid with pull-to-refresh and paging. After the view
 * is created, the list is wired up and the first page is requested. Refresh replaces the shared
 * service list and loadMore appends to it. Both hand the list to the adapter and update the flag
 * that stops further paging. Server replies are ignored once the fragment is no longer added.
 */
package com.huaban.android.muse.fragments

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.huaban.android.muse.R
import com.huaban.android.muse.adapters.ServiceAdapter
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.fragments.common.BaseFragment
import com.huaban.android.muse.models.api.Service
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.services.apis.MuseAPI
import com.huaban.android.muse.services.apis.UserAPI
import com.huaban.android.muse.ui.GridSpacingItemDecoration
import com.malinskiy.superrecyclerview.OnMoreListener
import kotlinx.android.synthetic.main.fragment_service_list.*
import org.jetbrains.anko.dip

class UserServiceFragment : BaseFragment() {
    /**
     * Set when a page comes back shorter than the page limit; after that, loadMore only hides its
     * progress indicator.
     */
    var mNoMoreData = false
    val mUserAPI = ApiClient.RetrofitProvider.create(UserAPI::class.java)
    val mServiceList = ArrayList<Service>()
    val mAdapter by lazy {
        ServiceAdapter(context, mServiceList)
    }
    val mUserId by lazy {
        // Read lazily on the first request, from the bundle filled by newInstance.
        arguments.getLong(EXTRA_USER_ID)
    }

    companion object {
        val EXTRA_USER_ID = "extra_user_id"

        /**
         * The user id goes into the arguments so mUserId can read it later.
         */
        fun newInstance(userId: Long): UserServiceFragment {
            return UserServiceFragment().apply {
                arguments = Bundle().apply {
                    putLong(EXTRA_USER_ID, userId)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_service_list
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initRecyclerView()
        refreshData()
    }

    private fun initRecyclerView() {
        mServiceRV.setLayoutManager(GridLayoutManager(context, 2))
        mServiceRV.addItemDecoration(GridSpacingItemDecoration(2, activity.dip(8), true))
        mServiceRV.adapter = mAdapter

        mServiceRV.setRefreshListener { refreshData() }
        mServiceRV.setupMoreListener(object : OnMoreListener {
            override fun onMoreAsked(overallItemsCount: Int, itemsBeforeMore: Int, maxLastVisiblePosition: Int) {
                loadMore(overallItemsCount)
            }
        }, 1)

    }

    private fun refreshData() {
        mServiceRV.swipeToRefresh.isRefreshing = true
        mUserAPI.getUserServices(mUserId).enqueueWithBlock { t, response, call ->
            if (isAdded) {
                if (t == null) {
                    // The list is cleared only on success, so a failed refresh keeps the items
                    // already shown.
                    mServiceList.clear()
                    response?.body()?.let {
                        mServiceList.addAll(it)
                        // With a limit of 20, a reply of 12 items marks the end of the data.
                        mNoMoreData = it.size < (MuseAPI.defaultPageLimit)
                        mAdapter.setData(mServiceList)
                    }
                    mServiceRV.swipeToRefresh.isRefreshing = false
                } else {
                    mServiceRV.swipeToRefresh.isRefreshing = false
                }
            }
        }
    }

    /**
     * With 40 items loaded and a limit of 20, this asks for page 40 / 20 + 1 = 3.
     */
    private fun loadMore(overallItemsCount: Int) {
        if (!mNoMoreData) {
            // next page number follows from the count of items already loaded
            mUserAPI.getUserServices(
                mUserId,
                (overallItemsCount / MuseAPI.defaultPageLimit) + 1
            ).enqueueWithBlock { t, response, call ->
                if (isAdded) {
                    if (t == null) {
                        // A null body leaves the list and the flag unchanged.
                        response?.body()?.let {
                            mServiceList.addAll(it)
                            mNoMoreData = it.size < MuseAPI.defaultPageLimit
                            mAdapter.setData(mServiceList)
                        }
                    } else {
                        // On failure the more-progress indicator is hidden, so another scroll can
                        // ask again.
                        mServiceRV.hideMoreProgress()
                    }
                }
            }
        } else {
            mServiceRV.hideMoreProgress()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
