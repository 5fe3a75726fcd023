/*
 * Shows a paged list of requirements to logged-in users whose fetched user record marks them as a
 * creation designer, and a not-authorized view to everyone else. The fragment listens on the
 * default EventBus from onCreate to onDestroy, so a login event reruns refreshData. refreshData
 * refills the shared mResultList with the first page and loadMore appends later pages to it. Both
 * pass that same list to the adapter and set mNoMoreData from the size of the page they received.
 * Network callbacks do nothing once the fragment is no longer added.
 */
package com.huaban.android.muse.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View
import com.huaban.android.muse.R
import com.huaban.android.muse.activities.ToolbarManager
import com.huaban.android.muse.adapters.RequirementAdapter
import com.huaban.android.muse.extensions.getCurrentHBUser
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.extensions.fetchUser
import com.huaban.android.muse.fragments.common.BaseFragment
import com.huaban.android.muse.models.api.Requirement
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.services.apis.MuseAPI
import com.huaban.android.muse.services.apis.RequirementAPI
import com.huaban.android.muse.ui.GridSpacingItemDecoration
import kotlinx.android.synthetic.main.fragment_requrements.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.dip
import submodules.huaban.common.auth.AccountManager
import submodules.huaban.common.auth.LoginEvent

class RequirementsFragment : BaseFragment(), ToolbarManager {

    /**
     * Looked up on each read, so a recreated view's toolbar is the one used; reading it before
     * onViewCreated finds no view.
     */
    private val toolbarDelegate = { view?.findViewById(R.id.toolbar) as Toolbar }
    /**
     * Built on first use rather than at construction, because it needs the fragment's activity.
     */
    private val adapterDelegate = lazy { RequirementAdapter(activity, arrayListOf<Requirement>()) }
    private val apiDelegate = lazy { ApiClient.createService(RequirementAPI::class.java) }

    val mAdapter: RequirementAdapter by adapterDelegate
    val mAPI: RequirementAPI by apiDelegate

    override val toolbar: Toolbar get() = toolbarDelegate()

    companion object {
        fun newInstance(): RequirementsFragment {
            return RequirementsFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_requrements
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so the subscription outlasts any single view of
        // this fragment.
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.title = "官方项目"
        initRV()
        // initRV runs first so the adapter and refresh spinner are attached before the first
        // results arrive.
        refreshData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun loginEvent(loginEvent: LoginEvent) {
        refreshData()
    }

    fun refreshData() {
        if (!AccountManager.getInstance().isLoggedIn) {
            mRequirementNotAuthorized.visibility = View.VISIBLE
            mRequirementRV.visibility = View.GONE
            return
        }

        // Reached only when logged in; the !! throws if getCurrentHBUser() is still null.
        realm.fetchUser(getCurrentHBUser()!!.userId) { user ->
            if (user?.isCreationDesigner == true) {
                mRequirementNotAuthorized.visibility = View.GONE
                mRequirementRV.visibility = View.VISIBLE

                mRequirementRV.getSwipeToRefresh().setRefreshing(true)
                mAPI.requirements().enqueueWithBlock { e, response, call ->
                    if (!isAdded) {
                        return@enqueueWithBlock
                    }

                    if (e == null) {
                        mResultList.clear()
                        response?.body()?.let { mResultList.addAll(it) }
                        // A full first page lets loading more start again after the last page.
                        mNoMoreData = mResultList.size < MuseAPI.defaultPageLimit
                        mAdapter.setData(mResultList)
                        mRequirementRV.getSwipeToRefresh().setRefreshing(false)
                    } else {
                        // On failure only the spinner stops; the previously shown list and
                        // mNoMoreData stay as they were.
                        mRequirementRV.getSwipeToRefresh().setRefreshing(false)
                    }
                }
            } else {
                mRequirementNotAuthorized.visibility = View.VISIBLE
                mRequirementRV.visibility = View.GONE
            }
        }
    }

    /**
     * refreshData clears and refills this list and loadMore appends to it, and the adapter is
     * handed this same instance each time.
     */
    val mResultList = arrayListOf<Requirement>()
    /**
     * Set to true when a page comes back shorter than MuseAPI.defaultPageLimit, after which
     * loadMore stops calling the API.
     */
    var mNoMoreData = false

    private fun initRV() {
        mRequirementRV.setLayoutManager(LinearLayoutManager(context))
        mRequirementRV.addItemDecoration(
                GridSpacingItemDecoration(1, activity.dip(8), true))
        mRequirementRV.adapter = mAdapter
        mRequirementRV.setRefreshListener { refreshData() }
        mRequirementRV
                .setupMoreListener({ overallItemsCount, itemsBeforeMore, maxLastVisiblePosition -> loadMore(overallItemsCount) }, 1)
    }

    private fun loadMore(overallItemsCount: Int) {
        if (!mNoMoreData) {
            // The page number comes from integer division, so with a limit of 20 and 40 items
            // loaded, 40 / 20 + 1 requests page 3.
            mAPI.requirements(overallItemsCount / MuseAPI.defaultPageLimit + 1).enqueueWithBlock { e, response, call ->
                if (!isAdded) {
                    return@enqueueWithBlock
                }

                if (e == null) {
                    // A missing body returns early, which leaves both the list and mNoMoreData
                    // unchanged.
                    val body = response?.body() ?: return@enqueueWithBlock
                    mResultList.addAll(body)
                    mNoMoreData = body.size < MuseAPI.defaultPageLimit
                    mAdapter.setData(mResultList)
                } else {
                    // mNoMoreData stays false after an error, so the next load-more trigger asks
                    // for the same page again.
                    mRequirementRV.hideMoreProgress()
                }
            }
        } else {
            // All pages are already loaded, so the load-more indicator is hidden without making a
            // request.
            mRequirementRV.hideMoreProgress()
        }
    }
}
