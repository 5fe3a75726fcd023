/*
 * Shows a paged, pull-to-refresh list of creations for the user and board given in the fragment
 * arguments. Once the view exists, the list is set up and a first page is requested with no
 * cursor. A refresh repeats that request and replaces the shared creation list, while scrolling
 * near the end requests the page after the last item's pinId and appends it. Both callbacks write
 * that list and the no-more-data flag, and return early if the fragment is no longer added.
 */
package com.huaban.android.muse.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.huaban.android.muse.R
import com.huaban.android.muse.adapters.CreationAdapter
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.fragments.common.BaseFragment
import com.huaban.android.muse.models.api.Creation
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.services.apis.MuseAPI
import com.huaban.android.muse.services.apis.UserAPI
import com.malinskiy.superrecyclerview.OnMoreListener
import kotlinx.android.synthetic.main.fragment_creations.*

class CreationsFragment : BaseFragment() {

    // Read lazily because newInstance sets the arguments only after the fragment is constructed; a
    // missing key reads as 0.
    val mUserId: Long by lazy {
        arguments.getLong(EXTRA_USER_ID)
    }

    val mBoardId: Long by lazy {
        arguments.getLong(EXTRA_BOARD_ID)
    }

    // Wraps the same list instance that refreshData and loadMore mutate.
    val mAdapter: CreationAdapter by lazy {
        CreationAdapter(context, mCreationList)
    }

    val mUserAPI: UserAPI = ApiClient.create(UserAPI::class.java)
    val mCreationList: ArrayList<Creation> = arrayListOf()

    companion object {
        val EXTRA_USER_ID = "extra_user_id"
        val EXTRA_BOARD_ID = "extra_board_id"

        fun newInstance(userId: Long, boardId: Long): CreationsFragment {
            val fragment = CreationsFragment()
            val bundle = Bundle()
            bundle.putLong(EXTRA_USER_ID, userId)
            bundle.putLong(EXTRA_BOARD_ID, boardId)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Set when a page holds fewer items than MuseAPI.defaultPageLimit; with a limit of 20, a page
    // of 7 items stops further loadMore requests until the next refresh.
    var mNoMoreData: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_creations
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        refreshData()
    }

    private fun initRecyclerView() {
        mCreationRV.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        mCreationRV.adapter = mAdapter
        mCreationRV.setRefreshListener { refreshData() }
        // load the next page once the list is scrolled to within one item of its end
        mCreationRV.setupMoreListener(object : OnMoreListener {
            override fun onMoreAsked(
                visibleItemCount: Int,
                totalItemCount: Int,
                lastVisibleItem: Int
            ) {
                loadMore()
            }
        }, 1)
    }

    private fun refreshData() {
        // The spinner is hidden again in the callback on success or failure, but only while the
        // fragment is still added.
        mCreationRV.swipeToRefresh.isRefreshing = true
        mUserAPI.getCreations(mUserId, mBoardId, null).enqueueWithBlock { throwable, response, _ ->

            if (!isAdded) {
                return@enqueueWithBlock
            }

            mCreationRV.swipeToRefresh.isRefreshing = false

            if (throwable == null) {
                // Cleared only when the request did not throw, so a failed refresh keeps the old
                // items.
                mCreationList.clear()
                response?.body()?.let {
                    mCreationList.addAll(it)
                    mNoMoreData = it.size < MuseAPI.defaultPageLimit
                    mAdapter.setData(mCreationList)
                }
            }

        }
    }

    private fun loadMore() {
        if (!mNoMoreData) {
            mUserAPI.getCreations(mUserId, mBoardId, getMaxCreationId()).enqueueWithBlock { throwable, response, _ ->

                if (!isAdded) {
                    return@enqueueWithBlock
                }

                // Hidden for every outcome, including a failure or a null body.
                mCreationRV.hideMoreProgress()
                response?.body()?.let {
                    if (throwable == null) {
                        mCreationList.addAll(it)
                        mNoMoreData = it.size < MuseAPI.defaultPageLimit
                        mAdapter.setData(mCreationList)
                    }
                }
            }
        } else {
            // With no more data, this only hides the progress that the list showed when it asked
            // for more.
            mCreationRV.hideMoreProgress()
        }
    }

    // The last item's pinId is the cursor for the next page; the list must not be empty.
    private fun getMaxCreationId(): Long{
        return mCreationList[mCreationList.size - 1].pinId
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
