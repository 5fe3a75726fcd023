/*
 * Chat screen for one room. startChatActivity puts the room id and the other user's id into the
 * intent, and onCreate reads them back through lazy properties. It then adds a ChatFragment built
 * from both ids and asks realm for the other user so the title can show their name.
 */
package com.huaban.android.muse.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.huaban.android.muse.R
import com.huaban.android.muse.extensions.fetchUser
import com.huaban.android.muse.fragments.ChatFragment

class ChatActivity : BaseActivity() {
    /**
     * Both ids are read from the launching intent on first access, and a missing extra yields 0.
     */
    val mRoomId: Long by lazy { intent.getLongExtra(EXTRA_CHATROOM_ID, 0) }
    val mOtherUserId: Long by lazy { intent.getLongExtra(EXTRA_OTHER_USER_ID, 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_only_fragment)

        fetchTitle()

        supportFragmentManager.beginTransaction().apply {
            add(R.id.fragmentContainer, ChatFragment.newInstance(mRoomId, mOtherUserId))
        }.commit()
    }

    // Uses the other user's name as the screen title once it is loaded
    private fun fetchTitle() {
        realm.fetchUser(mOtherUserId) {
            // If no user comes back for the id, this callback sets no title.
            if (it != null)
                initDefaultTitle(it.username)
        }
    }

    companion object {
        val EXTRA_CHATROOM_ID = "extra_chatroom_id"
        val EXTRA_OTHER_USER_ID = "extra_other_user_id"

        fun startChatActivity(context: Context, roomId: Long, otherUserId: Long) {
            context.startActivity(Intent(context, ChatActivity::class.java).apply {
                putExtra(EXTRA_CHATROOM_ID, roomId)
                putExtra(EXTRA_OTHER_USER_ID, otherUserId)
            })
        }
    }
}
