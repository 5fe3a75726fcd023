/*
 * Loads notification groups as Chatroom items from the API and shows them in a pull-to-refresh
 * list. onCreate attaches an adapter backed by notificationList, routes swipe gestures to
 * onRefresh and calls it once at start. onRefresh shows the spinner, requests the groups, and in
 * the callback hides the spinner and replaces the list contents on success. The class and
 * onRefresh are open to subclasses.
 */
package com.huaban.android.muse.activities

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import com.huaban.android.muse.R
import com.huaban.android.muse.adapters.NotificationAdapter
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.extensions.insertNavigationbarToTop
import com.huaban.android.muse.models.api.Chatroom
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.services.apis.NotificationAPI
import kotlinx.android.synthetic.main.activity_notifications_group.*
import retrofit2.Call
import retrofit2.Response

open class NotificationGroupedActivity : BaseActivity() {

    /**
     * The adapter holds this same list, so it is changed in place and then the adapter is
     * notified.
     */
    val notificationList = arrayListOf<Any>()
    val adapter = NotificationAdapter(this, notificationList)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications_group)
        linearLayoutContainer.insertNavigationbarToTop(this, "系统通知")

        recyclerView.setLayoutManager(LinearLayoutManager(this))
        recyclerView.setAdapter(adapter)
        recyclerView.setRefreshListener(SwipeRefreshLayout.OnRefreshListener { onRefresh() })


        onRefresh()
    }

    open fun onRefresh() {
        recyclerView.getSwipeToRefresh().setRefreshing(true)
        val api = ApiClient.create(NotificationAPI::class.java)
        api.fetchAllNotificationGroups()
                .enqueueWithBlock { error: Throwable?,
                                    response: Response<List<Chatroom>>?, call: Call<List<Chatroom>>? ->

                    if (isFinishing) return@enqueueWithBlock
                    // After the early exit for a finishing activity, the spinner is stopped
                    // whether the call failed or succeeded.
                    recyclerView.getSwipeToRefresh().setRefreshing(false)

                    // On error the previously shown items are kept unchanged.
                    if (error == null) {
                        notificationList.clear()
                        // A null response or body counts as 0 and leaves the list empty; a body of
                        // 3 groups clears the old items and adds those 3.
                        val count = response?.body()?.size ?: 0
                        if (count > 0) {
                            notificationList.addAll(response!!.body())
                        }
                        recyclerView.getAdapter()
                                .notifyDataSetChanged()
                    }
                }
    }

}
