/*
 * Shows a chatroom's notifications as a paged list. Pull-to-refresh replaces the list with the
 * first page, and scrolling to the end appends the page after the last loaded message. Both paths
 * call NotificationAPI with the room id from the launching intent and ignore responses that arrive
 * once the activity is finishing. They share noMoreData: refresh clears it, and load-more sets it
 * when a page comes back shorter than MuseAPI.defaultPageLimit.
 */
package com.huaban.android.muse.activities

import android.os.Bundle
import com.huaban.android.muse.R
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.models.api.ChatMessage
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.services.apis.MuseAPI
import com.huaban.android.muse.services.apis.NotificationAPI
import com.malinskiy.superrecyclerview.OnMoreListener
import com.malinskiy.superrecyclerview.SuperRecyclerView

class NotificationsActivity: NotificationGroupedActivity() {

    companion object {
        val kNotificationChatroomId = "kNotificationChatroomId"
    }

    var noMoreData = false
    /**
     * Read once on first use; a missing extra gives -1, which is still sent to the API.
     */
    val roomId: Long by lazy { intent.getLongExtra(kNotificationChatroomId, -1L) }

    private val recyclerView: SuperRecyclerView
        get() = findViewById(R.id.recyclerView) as SuperRecyclerView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recyclerView.setOnMoreListener(OnMoreListener { _, _, _ ->
            onLoadMore()
        })
    }

    override fun onRefresh() {
        // Passes null as the cursor, where onLoadMore passes the last message id.
        val call = ApiClient.RetrofitProvider.create(NotificationAPI::class.java).fetchNotifications(roomId, null)
        call.enqueueWithBlock { throwable, response, _ ->
            if (!this.isFinishing) {
                recyclerView.swipeToRefresh.isRefreshing = false
                if (throwable == null) {
                    // Runs only on success, so a failed refresh keeps the items already shown.
                    notificationList.clear()
                    noMoreData = false
                    val length = response?.body()?.size ?: 0
                    if (length > 0) {
                        notificationList.addAll(response!!.body())
                    }
                    recyclerView.adapter.notifyDataSetChanged()
                    recyclerView.swipeToRefresh.isRefreshing = false
                }
            }
        }
    }


    // Loads the page after the last shown message, unless the previous page was the last one
    fun onLoadMore() {
        if (noMoreData) {
            recyclerView.hideMoreProgress()
        } else {
            // An empty list makes the cursor null, which sends the same request as refresh.
            val call = ApiClient.RetrofitProvider.create(NotificationAPI::class.java).fetchNotifications(roomId, (notificationList.lastOrNull() as ChatMessage?)?.messageId)
            call.enqueueWithBlock { throwable, response, _ ->
                if (!this@NotificationsActivity.isFinishing) {
                    recyclerView.hideMoreProgress()
                    if (throwable == null) {
                        val length = response?.body()?.size ?: 0
                        if (length > 0) {
                            notificationList.addAll(response!!.body())
                        }
                        // With a limit of 20, a 12-item page stops further loads, while exactly 20
                        // allows another request. A failed request leaves the flag unchanged.
                        noMoreData = (response?.body()?.size ?: 0) < MuseAPI.defaultPageLimit
                        recyclerView.adapter.notifyDataSetChanged()
                        recyclerView.hideMoreProgress()
                    }
                }
            }
        }
    }
}
