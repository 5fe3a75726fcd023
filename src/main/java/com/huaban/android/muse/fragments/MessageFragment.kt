package com.huaban.android.muse.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View
import com.huaban.android.muse.R
import com.huaban.android.muse.activities.MainAppActivity
import com.huaban.android.muse.activities.ToolbarManager
import com.huaban.android.muse.adapters.ConversationAdapter
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.extensions.fetchAllChatrooms
import com.huaban.android.muse.extensions.saveOrUpdateRoomList
import com.huaban.android.muse.fragments.common.BaseFragment
import com.huaban.android.muse.models.api.Chatroom
import com.huaban.android.muse.services.apis.ChatAPI
import com.huaban.android.muse.services.apis.MuseAPI
import com.huaban.android.muse.services.apis.NotificationAPI
import com.huaban.android.muse.utils.event.MainTabMsgCountUpdateEvent
import com.huaban.android.muse.utils.event.SocketMessageEvent
import kotlinx.android.synthetic.main.fragment_message.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import submodules.huaban.common.auth.AccountManager

class MessageFragment : BaseFragment(), ToolbarManager {

    private val mChatAPI by lazy { ApiClient.create(ChatAPI::class.java) }
    private val mNotificationAPI by lazy { ApiClient.create(NotificationAPI::class.java) }

    private val mAdapter by lazy { ConversationAdapter(context, realm) }

    // Until the refresh has brought the first page there is no next one: page 1 would be added twice.
    private var mNoMoreData = true
    private val mChatroomList = ArrayList<Chatroom>()
    // Looked up on each use, so a recreated view's toolbar is the one used.
    override val toolbar get() = view?.findViewById(R.id.toolbar) as Toolbar

    /**
     * The subscription lasts from here to onDestroy, so socket messages are still applied to the
     * list while the view is gone.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_message

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar.title = getString(R.string.tab_message)
        initRecyclerView()
        loadLocalData()
    }

    override fun onResume() {
        super.onResume()

        // When logged out nothing is fetched and the adapter is emptied.
        if (AccountManager.getInstance().isLoggedIn) {
            refreshRemoteData()
            queryNotifications()

            EventBus.getDefault().post(MainTabMsgCountUpdateEvent(MainAppActivity.tabPositionMessage))
        } else {
            mAdapter.setItems(emptyList())
            mAdapter.setGroups(null)
            mAdapter.notifyDataChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }

    private fun queryNotifications() {
        val call = mNotificationAPI.fetchAllNotificationGroups()
        call.enqueueWithBlock { t, response, _ ->
            if (!isAdded) return@enqueueWithBlock
            if (t==null){
                val size = response?.body()?.size ?: 0
                // A missing body counts as zero, so both a failed parse and an empty reply clear
                // the groups.
                if (size > 0) {
                    val list = response?.body()?.toList()
                    mAdapter.setGroups(list)
                } else {
                    mAdapter.setGroups(null)
                }
                mAdapter.notifyDataChanged()
            }
        }
    }

    /**
     * Delivered on the main thread because it changes the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun newMessage(messageEvent: SocketMessageEvent) {
        var i=0
        for (chatroom in mChatroomList) {
            // Every room with a matching id gets one more unread, and the message goes to the
            // front of its chatlogs.
            if (messageEvent.chatMesage.roomId == chatroom.roomId) {
                mChatroomList.get(i).unread += 1
                mChatroomList.get(i).chatlogs?.add(0, messageEvent.chatMesage)
            }
            i++
        }
        mAdapter.setItems(mChatroomList)
        mAdapter.notifyDataChanged()
    }

    private fun loadLocalData() {
        // Shows the locally stored rooms before the remote refresh in onResume replaces them; a
        // recreated view starts from them again rather than adding them twice.
        mChatroomList.clear()
        mChatroomList.addAll(realm.fetchAllChatrooms())
        mAdapter.setItems(mChatroomList)
        mAdapter.notifyDataChanged()
    }

    private fun initRecyclerView() {
        messageList.setLayoutManager(LinearLayoutManager(this.context))
        messageList.setAdapter(mAdapter)
        messageList.setRefreshListener {
            refreshRemoteData()
            queryNotifications()
        }
        messageList.setupMoreListener({ overallItemsCount: Int, itemsBeforeMore: Int, maxLastVisiblePosition: Int ->
            loadMoreRemote(overallItemsCount)
        }, 1)
    }

    private fun refreshRemoteData() {
        messageList.swipeToRefresh.isRefreshing = true
        val call = mChatAPI.fetchChatrooms()
        call.enqueueWithBlock { t, response, _ ->
            if (!isAdded) return@enqueueWithBlock
            // The spinner stops on any reply, including a failure.
            messageList.swipeToRefresh.isRefreshing = false

            if (t == null) {
                // The list is only cleared on success, so a failed refresh keeps the current
                // rooms.
                val list = response?.body()
                if (list != null) {
                    mChatroomList.clear()
                    // Stored first so that loadLocalData shows these rooms next time.
                    realm.saveOrUpdateRoomList(list)

                    mChatroomList.addAll(list)
                    // A page shorter than the limit is taken to be the last one, which stops
                    // loadMoreRemote.
                    mNoMoreData = list.size < MuseAPI.defaultPageLimit

                    mAdapter.setItems(mChatroomList)
                    mAdapter.notifyDataChanged()
                }
            }
        }
    }

    private fun loadMoreRemote(overallItemsCount: Int) {
        if (!mNoMoreData) {
            // Pages count from 1. With a limit of 20 and 40 rooms shown, this asks for page 3.
            val call = mChatAPI.fetchChatrooms(overallItemsCount / MuseAPI.defaultPageLimit + 1)
            call.enqueueWithBlock { t, response, _ ->
                if (!isAdded) return@enqueueWithBlock
                messageList.hideMoreProgress()
                val list = response?.body()
                if (t == null && list != null) {
                    mChatroomList.addAll(list)
                    realm.saveOrUpdateRoomList(list)

                    mNoMoreData = list.size < MuseAPI.defaultPageLimit
                    mAdapter.setItems(mChatroomList)
                    mAdapter.notifyDataChanged()
                }
            }
        } else {
            messageList.hideMoreProgress()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(): MessageFragment {
            val fragment = MessageFragment()
            return fragment
        }
    }

}
