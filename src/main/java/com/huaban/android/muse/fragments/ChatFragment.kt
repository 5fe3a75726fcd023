/*
 * Keeps mMessageList ordered oldest to newest, and the adapter reads it directly. loadNewer asks
 * the server for messages after the last entry. loadOlder tries Realm for messages before the
 * first entry and goes to the server only when none are stored. Every fetched batch is saved to
 * Realm before it is shown.
 */
package com.huaban.android.muse.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.huaban.android.muse.R
import com.huaban.android.muse.activities.ChatActivity
import com.huaban.android.muse.adapters.NotificationAdapter
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.extensions.messagesInConversationOlder
import com.huaban.android.muse.extensions.saveOrUpdateMessageList
import com.huaban.android.muse.extensions.updateChatroomLastMessageCreatedTime
import com.huaban.android.muse.fragments.common.BaseFragment
import com.huaban.android.muse.models.api.ChatMessage
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.services.apis.ChatAPI
import kotlinx.android.synthetic.main.fragment_chat.*

/**
 * A room's conversation, oldest message at the top. The stored messages show first, newer ones
 * are then fetched, and pulling down at the top pages older ones in (stored ones before the
 * network's).
 */
class ChatFragment : BaseFragment() {

    // The room id must be in the arguments, as newInstance puts it there; otherwise the !! throws
    // on first use.
    private val mRoomId by lazy { arguments!!.getLong(ChatActivity.EXTRA_CHATROOM_ID) }
    private val mChatAPI by lazy { ApiClient.create(ChatAPI::class.java) }
    // Typed Any, so loadNewer and loadOlder cast its first or last entry back to ChatMessage.
    private val mMessageList = arrayListOf<Any>()
    private val mAdapter by lazy { NotificationAdapter(context!!, mMessageList) }

    override fun getLayoutId() = R.layout.fragment_chat

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        chatList.setLayoutManager(LinearLayoutManager(context))
        chatList.setAdapter(mAdapter)
        chatList.setRefreshListener { loadOlder() }

        // Stored messages are shown before the fetch, so loadNewer can start from the newest of
        // them.
        show(realm.messagesInConversationOlder(mRoomId, null), false)
        loadNewer()
    }

    private fun loadNewer() {
        // When nothing is shown yet, the older-chatlog call with a null id is used instead of the
        // newer one.
        val newest = mMessageList.lastOrNull() as ChatMessage?
        val call = if (newest == null) mChatAPI.fetchOlderChatlog(mRoomId, null)
        else mChatAPI.fetchNewerChatlog(mRoomId, newest.messageId)
        call.enqueueWithBlock { t, response, _ ->
            val list = response?.body()
            // A failed call, a null body or a detached fragment leaves the list and Realm
            // untouched.
            if (!isAdded || t != null || list == null) return@enqueueWithBlock
            realm.saveOrUpdateMessageList(list)
            show(list, false)
            if (list.isNotEmpty()) realm.updateChatroomLastMessageCreatedTime(mRoomId)
        }
    }

    private fun loadOlder() {
        val oldest = mMessageList.firstOrNull() as ChatMessage?
        val stored = realm.messagesInConversationOlder(mRoomId, oldest)
        // Stored older messages are shown without any network call, and the spinner stops at once.
        if (stored.isNotEmpty()) {
            chatList.swipeToRefresh.isRefreshing = false
            show(stored, true)
            return
        }
        mChatAPI.fetchOlderChatlog(mRoomId, oldest?.messageId).enqueueWithBlock { t, response, _ ->
            if (!isAdded) return@enqueueWithBlock
            // The spinner stops even when the call failed, as long as the fragment is still added.
            chatList.swipeToRefresh.isRefreshing = false
            val list = response?.body()
            if (t == null && list != null) {
                realm.saveOrUpdateMessageList(list)
                show(list, true)
            }
        }
    }

    /** Puts the messages, in any order, above or below those shown, oldest first. */
    private fun show(messages: List<ChatMessage>, older: Boolean) {
        // Sorting lets a batch arrive in any order. A batch with times 30, 10, 20 goes in as 10,
        // 20, 30, at the head if older or at the tail if newer.
        val sorted = messages.sortedBy { it.createdAt }
        mMessageList.addAll(if (older) 0 else mMessageList.size, sorted)
        mAdapter.notifyDataSetChanged()
        // Only newer batches scroll to the last row. Older ones are inserted above without
        // scrolling.
        if (!older) chatList.recyclerView.scrollToPosition(mMessageList.size - 1)
    }

    companion object {
        fun newInstance(roomId: Long, otherUserId: Long) = ChatFragment().apply {
            arguments = Bundle().apply { putLong(ChatActivity.EXTRA_CHATROOM_ID, roomId) }
        }
    }
}
