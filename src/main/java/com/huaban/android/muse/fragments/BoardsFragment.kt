/*
 * Shows one user's boards in a two-column grid, fetched page by page from the user API. Once the
 * view exists it sets up the list and requests the first page. Pull-to-refresh replaces the shared
 * board list, and the load-more listener appends further pages until a page comes back shorter
 * than the default page limit. After each successful fetch the adapter is handed that same list,
 * and its callback opens CreationsActivity for the chosen board.
 */
package com.huaban.android.muse.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.huaban.android.muse.R
import com.huaban.android.muse.activities.CreationsActivity
import com.huaban.android.muse.adapters.BoardAdapter
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.fragments.common.BaseFragment
import com.huaban.android.muse.models.api.Board
import com.huaban.android.muse.services.apis.MuseAPI
import com.huaban.android.muse.services.apis.UserAPI
import com.malinskiy.superrecyclerview.OnMoreListener
import kotlinx.android.synthetic.main.fragment_board.*

class BoardsFragment : BaseFragment() {

    // Read lazily from the bundle written by newInstance, so the fragment must be created through
    // it.
    val mUserId by lazy { arguments.getLong(EXTRA_USER_ID) }

    // Becomes true when a fetched page holds fewer boards than the default page limit; loadMore
    // then stops sending requests.
    var mNoMoreData = false

    // Both fetch paths and the adapter share this list: refresh clears it and loadMore appends to
    // it.
    val mBoardList = ArrayList<Board>()

    val mUserAPI: UserAPI = ApiClient.RetrofitProvider.createService(UserAPI::class.java)

    val mAdapter by lazy {
        BoardAdapter(context, mBoardList, { title: String, boardId: Long ->
            gotoBoardDetail(title, boardId)
        })
    }

    override fun getLayoutId(): Int = R.layout.fragment_board

    companion object {
        val EXTRA_USER_ID = "extra_user_id"

        fun newInstance(userId: Long): BoardsFragment {
            val fragment = BoardsFragment()
            val bundle = Bundle()
            bundle.putLong(EXTRA_USER_ID, userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initRecyclerView()
        //开始时主动请求一下数据
        refreshData()

    }

    private fun initRecyclerView() {
        mBoardRV.setLayoutManager(GridLayoutManager(context, 2))
        mBoardRV.adapter = mAdapter
        mBoardRV.setRefreshListener {
            refreshData()
        }
        mBoardRV.setupMoreListener(object : OnMoreListener {
            override fun onMoreAsked(overallItemsCount: Int, itemsBeforeMore: Int, maxLastVisiblePosition: Int) {
                loadMore()
            }
        }, 1)

    }


    private fun refreshData() {
        mBoardRV.swipeToRefresh.isRefreshing = true

        mUserAPI.getUserBoards(mUserId).enqueueWithBlock { error, response, _ ->

            if (isAdded) {
                mBoardRV.swipeToRefresh.isRefreshing = false
                if (error == null) {
                    // On error the old boards stay; on success the list is cleared even when the
                    // body is null.
                    mBoardList.clear()
                    if (response?.body() != null) {
                        mBoardList.addAll(response.body()!!)
                        mNoMoreData = response.body()!!.size < MuseAPI.defaultPageLimit
                        mAdapter.setData(mBoardList)
                    }
                }
            }
        }
    }

    private fun loadMore() {
        if (!mNoMoreData) {
            // The page number comes from the boards already loaded: with a limit of 20 and 40
            // boards, 40 / 20 + 1 requests page 3.
            mUserAPI.getUserBoards(mUserId, mBoardList.size / MuseAPI.defaultPageLimit + 1).enqueueWithBlock {
                error, response, _ ->

                if (isAdded) {
                    // Runs on both success and error, so the progress indicator always stops.
                    mBoardRV.hideMoreProgress()

                    if (error == null) {
                        if (response?.body() != null) {
                            mBoardList.addAll(response.body()!!)
                            mNoMoreData = response.body()!!.size < MuseAPI.defaultPageLimit
                            mAdapter.setData(mBoardList)
                        }
                    }
                }
            }
        } else {
            //没有更多数据，需要关闭 refresh 动画
            mBoardRV.hideMoreProgress()
        }
    }

    private fun gotoBoardDetail(title: String, boardId: Long) {
        val intent = Intent(activity, CreationsActivity::class.java)
        intent.putExtra(CreationsActivity.EXTRA_BOARD_ID, boardId)
        intent.putExtra(CreationsActivity.EXTRA_TITLE, title)
        // The user id travels along with the board id and title.
        intent.putExtra(CreationsActivity.EXTRA_USER_ID, mUserId)
        startActivity(intent)
    }

}
