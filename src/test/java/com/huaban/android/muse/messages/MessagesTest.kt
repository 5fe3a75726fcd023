/*
 * Covers the message tab and the screens it opens: the room and notification group rows, unread
 * counts and dates, a refresh that fails, chat paging, and notification links. The tests change
 * `server` tables first, then reach the tab through `messageTab`, which signs in the buyer and
 * waits until the list and the badge have loaded. `row` forces the recycler to lay out every item
 * so that view holders exist, and `texts` reads one field from each row in adapter order. Refresh
 * and paging go through `pullToRefresh`, or through the activity's `onRefresh` and `onLoadMore`.
 */
package com.huaban.android.muse.messages

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.huaban.android.muse.R
import com.huaban.android.muse.next
import com.huaban.android.muse.nextIntent
import com.huaban.android.muse.pullToRefresh
import com.huaban.android.muse.server
import com.huaban.android.muse.settle
import com.huaban.android.muse.activities.*
import com.huaban.android.muse.fragments.MessageFragment
import com.huaban.android.muse.loginAs
import com.huaban.android.muse.models.api.ChatMessage
import com.huaban.android.muse.models.api.Message
import com.huaban.android.muse.models.api.jsonToOrder
import com.huaban.android.muse.snap
import com.huaban.android.muse.utils.event.SocketMessageEvent
import com.huaban.android.muse.waitFor
import com.malinskiy.superrecyclerview.SuperRecyclerView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MessagesTest {
    private fun row(list: SuperRecyclerView, position: Int): View {
        // A height spec of 0 is UNSPECIFIED, and the layout is then forced to 20000 px tall, so
        // every row is bound. Without this, `findViewHolderForAdapterPosition` would return null
        // for any unlaid row.
        list.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), 0)
        list.recyclerView.layout(0, 0, list.width, 20000)
        return list.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun texts(list: SuperRecyclerView, id: Int) =
            (0 until list.adapter.itemCount).map { row(list, it).findViewById<TextView>(id).text.toString() }

    /** The buyer's message tab, opened by tapping it, once both of its lists and the badge have loaded. */
    private fun messageTab(): Pair<MainAppActivity, SuperRecyclerView> {
        loginAs("buyer", "buy123")
        val main = Robolectric.buildActivity(MainAppActivity::class.java).setup().get()
        // The tab bar is the second child of `mMainContainer`, and the unread badge is the second
        // child of the message tab's `FrameLayout`.
        val tabs = main.findViewById<LinearLayout>(R.id.mMainContainer).getChildAt(1) as LinearLayout
        tabs.getChildAt(MainAppActivity.tabPositionMessage).performClick()
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<MessageFragment>().first()
        val list = fragment.view!!.findViewById<SuperRecyclerView>(R.id.messageList)
        val badge = (tabs.getChildAt(MainAppActivity.tabPositionMessage) as FrameLayout).getChildAt(1) as TextView
        // Usernames can fill in after the rows appear, so an empty name means the rows are not
        // ready yet. The badge of 5 is the sum of the unread counts 2 + 1 + 2.
        waitFor { list.adapter.itemCount == 3 && badge.text == "5" && !texts(list, R.id.textViewUsername).contains("") }
        return Pair(main, list)
    }

    @Test
    fun messageTabListsGroupsAndRoomsWithUnreadCounts() {
        // The room's last message was sent the day before yesterday at noon.
        val noon = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -2); set(Calendar.HOUR_OF_DAY, 12); set(Calendar.MINUTE, 0) }
        // `created_at` is stored in seconds, hence `/ 1000`. Message 4 is the room's last one, so
        // it sets the room row's date.
        server.table("chatlogs").map { it as JsonObject }.first { it["message_id"].asInt == 4 }.addProperty("created_at", noon.timeInMillis / 1000)
        val (main, list) = messageTab()
        val designer = server.find("users", "user_id", 1)["name"].asString
        // The two notification groups come first, then the room with the designer (`user_id` 1).
        assertEquals(listOf("订单通知", "系统通知", designer), texts(list, R.id.textViewUsername))
        assertEquals(listOf("你收藏的服务已更新", "新版本上线说明", "好的,明天给你初稿"), texts(list, R.id.textViewContent))
        assertEquals(listOf("2", "1", "2"), texts(list, R.id.textViewUnread))
        assertEquals("前天 12:00", texts(list, R.id.textViewDate)[2])
        snap(main, "message_tab")
    }

    @Test
    fun roomsStayWhenARefreshFails() {
        val (main, list) = messageTab()
        // The gateway fails the next refresh; the room stays, and a new message still reaches it.
        server.gateway["/api/v1/chatrooms/"] = 502
        // Counts the chat-room list requests in the server log, so the test knows the failing
        // refresh was actually sent.
        val rooms = { server.log.count { it.startsWith("GET /api/v1/chatrooms/?") } }
        val before = rooms()
        pullToRefresh(list)
        waitFor { rooms() == before + 1 }
        // Lets the failed refresh finish before the socket message arrives, so the two cannot
        // race.
        settle()
        EventBus.getDefault().post(SocketMessageEvent(ChatMessage(from = 1, to = 2, messageId = 99, roomId = 1,
                createdAt = 1700000600, message = Message(text = "初稿好了"))))
        // Only the room (row 2) goes from 2 to 3 unread, which shows the rows survived the failure
        // and still take new messages.
        assertEquals(listOf("2", "1", "3"), texts(list, R.id.textViewUnread))
        snap(main, "message_tab-refresh-failed")
    }

    @Test
    fun chatShowsMessagesInOrderAndPagesOlderOnesIn() {
        // 36 messages in the room: more than one page of 30.
        for (id in 5..36L) server.table("chatlogs").add(JsonObject().apply {
            // `2 - id % 2` sends odd ids from user 1 and even ids from user 2. `created_at` grows
            // by 60 s per id, so id order is time order.
            addProperty("message_id", id); addProperty("room_id", 1); addProperty("from", 2 - id % 2)
            addProperty("created_at", 1700000000 + id * 60)
            add("message", JsonObject().apply { addProperty("text", "消息 $id") })
        })
        val (_, rooms) = messageTab()
        row(rooms, 2).performClick()
        val chat = next(ChatActivity::class.java)
        val list = chat.findViewById<SuperRecyclerView>(R.id.chatList)
        waitFor { list.adapter.itemCount == 30 }
        // With 4 earlier messages plus ids 5 to 36, the first page is the newest 30 (ids 7 to 36),
        // shown oldest first.
        assertEquals((7..36).map { "消息 $it" }, texts(list, R.id.textViewContent))
        snap(chat, "chat")

        pullToRefresh(list)
        waitFor { list.adapter.itemCount == 36 }
        // The older page brings in the last 6. The first two rows are now the room's earliest
        // messages, and id 36 stays last.
        assertEquals(listOf("你好,想定制一个标志", "可以,请说说需求"), texts(list, R.id.textViewContent).take(2))
        assertEquals("消息 36", texts(list, R.id.textViewContent).last())
    }

    @Test
    fun serviceChatButtonOpensTheStoredRoomWithItsDesigner() {
        messageTab()
        val service = server.table("services").map { it as JsonObject }.first { it["service_id"].asString == "1" }
        // The service is passed as its JSON string, and the chat button must resolve its stored
        // room 1 and designer 1.
        Robolectric.buildActivity(ServiceDetailActivity::class.java, Intent()
                .putExtra(ServiceDetailActivity.KEY_SERVICE, service.toString())).setup().get()
                .findViewById<View>(R.id.buttonChat).performClick()
        val intent = nextIntent(ChatActivity::class.java)
        assertEquals(1L, intent.getLongExtra(ChatActivity.EXTRA_CHATROOM_ID, 0))
        assertEquals(1L, intent.getLongExtra(ChatActivity.EXTRA_OTHER_USER_ID, 0))
    }

    @Test
    fun notificationsPageOnAgainAfterARefresh() {
        // 31 more in the order group: 33, a page of 30 and a last one of 3.
        for (id in 11L..41L) server.table("notifications").add(JsonObject().apply {
            addProperty("message_id", id); addProperty("room_id", 101); addProperty("created_at", 1700001000 + id)
            add("message", JsonObject().apply { addProperty("text", "通知 $id"); addProperty("link", "wallet") })
        })
        loginAs("buyer", "buy123")
        val screen = Robolectric.buildActivity(NotificationsActivity::class.java, Intent()
                .putExtra(NotificationsActivity.kNotificationChatroomId, 101L)).setup().get()
        val list = screen.findViewById<SuperRecyclerView>(R.id.recyclerView)
        waitFor { list.adapter.itemCount == 30 }
        // Calls the paging callbacks directly instead of scrolling. The second page holds the last
        // 3 of 33.
        screen.onLoadMore()
        waitFor { list.adapter.itemCount == 33 }
        // Pulled to refresh at the end, then scrolled down again.
        screen.onRefresh()
        // A refresh drops back to the first 30, and the next page must load again from there
        // rather than stop at the end.
        waitFor { list.adapter.itemCount == 30 }
        screen.onLoadMore()
        waitFor { list.adapter.itemCount == 33 }
    }

    @Test
    fun notificationLinksOpenTheOrderWorkflowAndTheWebPage() {
        val (_, rooms) = messageTab()
        // Row 0 is the order group. Its row 1 links to order 1001, which is fetched before the
        // workflow screen opens with that order as JSON.
        row(rooms, 0).performClick()
        val orders = next(NotificationsActivity::class.java)
        val list = orders.findViewById<SuperRecyclerView>(R.id.recyclerView)
        waitFor { list.adapter.itemCount == 2 }
        snap(orders, "notifications")
        row(list, 1).performClick()
        waitFor { server.log.any { it.startsWith("GET /api/v1/orders/1001") } }
        val workflow = next(WorkflowActivity::class.java)
        assertEquals("1001", workflow.intent.getStringExtra(WorkflowActivity.EXTRA_ORDER).jsonToOrder().orderId)

        // Row 1 is the system group. Its first item carries a web link, which opens the web view
        // with that URL.
        row(rooms, 1).performClick()
        val system = next(NotificationsActivity::class.java).findViewById<SuperRecyclerView>(R.id.recyclerView)
        waitFor { system.adapter.itemCount == 2 }
        row(system, 0).performClick()
        assertEquals("https://muse.example/news", nextIntent(WebViewActivity::class.java).getStringExtra(WebViewActivity.EXTRA_URL))
    }
}
