/*
 * Keeps two lists and lays them end to end as one list of rows, groups first and then rooms. A
 * group row shows its own user and opens the notifications screen; a room row loads its user from
 * Realm and opens the chat. Neither setter redraws, so the caller sets what changed and then calls
 * notifyDataChanged.
 */
package com.huaban.android.muse.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.huaban.android.muse.R
import com.huaban.android.muse.activities.ChatActivity
import com.huaban.android.muse.activities.NotificationsActivity
import com.huaban.android.muse.extensions.chatTimestampToDateString
import com.huaban.android.muse.extensions.fetchUser
import com.huaban.android.muse.models.api.Chatroom
import com.huaban.android.muse.models.api.User
import com.huaban.android.muse.models.api.getDisplayUserId
import io.realm.Realm
import kotlinx.android.synthetic.main.list_item_conversation.view.*

/**
 * The message tab's rows: the system notification groups first, then the chat rooms. Each kind
 * is set on its own, so refreshing one leaves the other in place.
 */
class ConversationAdapter(val context: Context, val realm: Realm) : RecyclerView.Adapter<NotificationViewHolder>() {
    private var groups: List<Chatroom> = emptyList()
    private var rooms: List<Chatroom> = emptyList()

    fun setItems(list: List<Chatroom>) {
        // Copied, so later changes to the caller's list do not reach the adapter until the next
        // call.
        rooms = list.toList()
    }

    fun setGroups(list: List<Chatroom>?) {
        groups = list ?: emptyList()
    }

    fun notifyDataChanged() = notifyDataSetChanged()

    override fun getItemCount() = groups.size + rooms.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            NotificationViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_conversation, parent, false))

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val isGroup = position < groups.size
        // Positions below groups.size are groups, and the rest index rooms from 0. For example,
        // with 2 groups and 3 rooms, position 3 is rooms[1].
        val room = if (isGroup) groups[position] else rooms[position - groups.size]
        val view = holder.itemView
        // Both lists keep the newest message first.
        val last = (if (isGroup) room.notifications else room.chatlogs)?.firstOrNull()
        view.textViewContent.text = last?.message?.text
        view.textViewDate.text = last?.createdAt?.chatTimestampToDateString()
        view.textViewUnread.text = room.unread.toString()
        // The count badge hides at 0 or below.
        view.textViewUnread.visibility = if (room.unread > 0) View.VISIBLE else View.GONE
        // The tag marks which room the row shows now, for the Realm callback below.
        view.tag = room

        if (isGroup) {
            showUser(view, room.user)
        } else {
            // The user may arrive after the row was recycled for another room.
            realm.fetchUser(room.getDisplayUserId() ?: 0) { if (view.tag === room) showUser(view, it) }
        }

        view.setOnClickListener {
            if (isGroup) {
                context.startActivity(Intent(context, NotificationsActivity::class.java)
                        .putExtra(NotificationsActivity.kNotificationChatroomId, room.roomId))
            } else {
                // A room without a display user id opens the chat with 0, the same id its fetch
                // above uses.
                ChatActivity.startChatActivity(context, room.roomId, room.getDisplayUserId() ?: 0)
            }
        }
    }

    private fun showUser(view: View, user: User?) {
        // The name falls back to the username when it is null.
        view.textViewUsername.text = user?.name ?: user?.username
        view.imageViewAvatar.setImageURI(Uri.parse(user?.avatar?.avatarNormalUrl() ?: ""))
    }
}
