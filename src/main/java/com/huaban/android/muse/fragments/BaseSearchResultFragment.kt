/*
 * Shows search results as a paged, two-column grid, where each subclass supplies the adapter and
 * the Retrofit call that fetches one page for a SearchModel. Once the view exists, the grid is set
 * up, page 1 is fetched, the header is drawn from the model, and a floating submit-requirement bar
 * is wired to slide away on downward scrolls and return on upward ones. Refresh replaces the
 * shared mResultList and load-more appends to it. Both set mNoMoreData when a page comes back
 * shorter than MuseAPI.defaultPageLimit, and that stops further load-more requests.
 */
package com.huaban.android.muse.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.huaban.android.muse.R
import com.huaban.android.muse.activities.BindPhoneActivity
import com.huaban.android.muse.activities.SubmitRequirementActivity
import com.huaban.android.muse.activities.entrance.EntranceActivity
import com.huaban.android.muse.adapters.BaseSearchResultAdapter
import com.huaban.android.muse.extensions.bindPhoneCheck
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.extensions.getCurrentHBUser
import com.huaban.android.muse.fragments.common.BaseFragment
import com.huaban.android.muse.models.SearchModel
import com.huaban.android.muse.services.apis.MuseAPI
import com.huaban.android.muse.ui.GridSpacingItemDecoration
import kotlinx.android.synthetic.main.fragment_search_result.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import retrofit2.Call

abstract class BaseSearchResultFragment<T, VH : RecyclerView.ViewHolder> : BaseFragment() {
    /**
     * Becomes true once the latest page held fewer than a full page's worth of items, after which
     * loadMore only hides its spinner.
     */
    var mNoMoreData: Boolean = false
    var mSearchModel: SearchModel = SearchModel(false)
    val mResultList: ArrayList<T> = ArrayList()
    /**
     * lazy delays getAdapter, which subclasses implement, until initRecyclerView first reads the
     * adapter rather than while the base class is being constructed.
     */
    val mAdapter by lazy { getAdapter() }

    /**
     * Subclasses override this to show the submit bar; by default it stays hidden.
     */
    open fun getSubmitRequirementVisibility(): Int {
        return View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_result
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        refreshData()
        setHeaderView()
        initSubmitBtn()
    }

    private fun initSubmitBtn() {
        mRecyclerView.setOnScrollListener(object : RecyclerView.OnScrollListener() {

            // total adds up scrolling in the direction that would toggle the bar; when it passes
            // OFFSET pixels the bar toggles and total resets. For example, a visible bar that gets
            // dy 8, 8, 8 reaches 24 and hides on the next callback.
            val OFFSET = 20
            var total = 0
            var visible = true

            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (total > OFFSET && visible) {
                    // Moving down by its own height slides the bar off the bottom edge.
                    mSubmitRequirement.animate()
                            .translationY(mSubmitRequirement.height.toFloat())
                            .setInterpolator(AccelerateInterpolator(2F))
                    visible = false
                    total = 0
                } else if (total < -OFFSET && !visible) {
                    mSubmitRequirement.animate()
                            .translationY(0F)
                            .setInterpolator(DecelerateInterpolator(2F))
                            .start()
                    visible = true
                    total = 0
                }
                // Scrolling against the toggle direction is not counted, but it does not reset
                // total either.
                if ((visible && dy > 0) || (!visible && dy < 0)) {
                    total += dy
                }
            }
        })
        mSubmitRequirement.visibility = getSubmitRequirementVisibility()
        // A user who is not logged in goes to the entrance screen. A logged-in user must have a
        // bound phone to submit; otherwise a toast explains this and the phone-binding screen
        // opens.
        mSubmitRequirementBtn.onClick {
            val user = getCurrentHBUser()
            if (user == null) {
                jumpTo(Intent(activity, EntranceActivity::class.java))
            } else {
                user.bindPhoneCheck {
                    if (it) {
                        activity.startActivity(Intent(activity, SubmitRequirementActivity::class.java)) // 跳转到提交需求页面
                    } else {
                        activity.toast("您尚未绑定手机号，请绑定常用手机号，方便经纪人和您沟通后续事宜。")
                        activity.startActivity(Intent(context, BindPhoneActivity::class.java)) // 跳转到绑定手机号页面
                    }
                }
            }
        }
    }

    fun setSearchModel(searchModel: SearchModel) {
        mSearchModel = searchModel
        // Before the fragment is added its views don't exist, so the model is only stored and
        // onViewCreated applies it later.
        if (isAdded) {
            setHeaderView()
            refreshData()
        }
    }

    private fun setHeaderView() {
        // A null showSearchHeader counts as false and hides the header.
        if (mSearchModel.showSearchHeader ?: false) { // HEADER
            mHeaderTV.visibility = View.VISIBLE
            mHeaderTV.text = mSearchModel.headerTitle()
        } else {
            mHeaderTV.visibility = View.GONE
        }
    }

    /*
    * 初始化网格列表
    * */
    private fun initRecyclerView() {
        mRecyclerView.setLayoutManager(GridLayoutManager(context, 2))
        mRecyclerView.addItemDecoration(GridSpacingItemDecoration(2, activity.dip(8), true))
        mRecyclerView.setAdapter(mAdapter)
        mRecyclerView.setRefreshListener({ refreshData() })
        mRecyclerView.setupMoreListener({ overallItemsCount: Int, itemsBeforeMore: Int, maxLastVisiblePosition: Int ->
            loadMore(overallItemsCount, itemsBeforeMore, maxLastVisiblePosition)
        }, 1)
    }

    /*
    * 刷新数据
    * */
    protected fun refreshData() {
        val call = fetchResultSearchModel(mSearchModel)
        call.enqueueWithBlock { throwable, response, _ ->
            // The pull-to-refresh spinner stops on any reply, including a failure.
            if (isAdded) mRecyclerView.swipeToRefresh.isRefreshing = false
            // On failure, or once the fragment is detached, the old results stay as they were.
            if (isAdded && throwable == null) {
                mResultList.clear()
                if (response?.body() != null) {
                    mResultList.addAll(response.body())
                    // With a page limit of 20, a page of 15 items marks the end of the data.
                    mNoMoreData = response.body().size < MuseAPI.defaultPageLimit
                    mAdapter.setData(mResultList)
                }
            }
        }
    }

    /*
    * 加载更多数据
    * */
    private fun loadMore(overallItemsCount: Int, itemsBeforeMore: Int, maxLastVisiblePosition: Int) {
        if (!mNoMoreData) {
            // The next page number comes from the loaded count: with a limit of 20 and 40 items
            // shown, page 3 is requested.
            val call = fetchResultSearchModel(mSearchModel, overallItemsCount / MuseAPI.defaultPageLimit + 1)
            call.enqueueWithBlock { throwable, response, _ ->
                if (isAdded) {
                    mRecyclerView.hideMoreProgress()
                    if (throwable == null && response?.body() != null) {
                        mResultList.addAll(response.body())
                        mNoMoreData = response.body().size < MuseAPI.defaultPageLimit
                        mAdapter.setData(mResultList)
                    }
                }
            }
        } else {
            // No request is made here; the more-progress indicator is cleared right away.
            mRecyclerView.hideMoreProgress()
        }
    }

    abstract fun getAdapter(): BaseSearchResultAdapter<T, VH>
    /**
     * page defaults to 1, which refreshData relies on to load the first page.
     */
    abstract fun fetchResultSearchModel(searchModel: SearchModel, page: Int = 1): Call<List<T>>

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
