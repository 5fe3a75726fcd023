/*
 * Realm query and write helpers for users, chatrooms and chat messages, each run on the Realm it
 * extends. A user is read from the local store first, then refreshed over the network and written
 * back with copyToRealmOrUpdate. Chatrooms are listed newest first by lastUpdatedTime, which the
 * write helpers stamp with the current time. Message pages are read in descending createdAt order,
 * and each write wraps its change in its own begin and commit transaction.
 */
package com.huaban.android.muse.extensions

import com.huaban.android.muse.models.api.ChatMessage
import com.huaban.android.muse.models.api.Chatroom
import com.huaban.android.muse.models.api.User
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.services.apis.MuseAPI
import com.huaban.android.muse.services.apis.UserAPI

import io.realm.Realm
import io.realm.Sort

import submodules.huaban.common.auth.AccountManager

val REALM_SCHEMA_VERSION: Long = 1

fun currentRealm(): Realm {
    return Realm.getDefaultInstance()
}

/**
 * The block may run twice: first with the cached user, then with the network result. A failure
 * reports null only when nothing was cached.
 */
fun Realm.fetchUser(userId: Long, completeBlock: (User?) -> Unit) {
    val realmUser = userWithId(userId)
    if (realmUser != null) {
        completeBlock(realmUser)
    }

    fetchUserFromNetwork(this, completeBlock, userId, realmUser == null)
}

fun Realm.userWithId(userId: Long): User? {
    val users = where(User::class.java).equalTo("userId", userId).findAll()
    // Returns the first match, or null when no stored user has this id.
    return if (users.size > 0) users.first() else null
}

/**
 * needReturnInBlock decides whether a failed or empty response still calls the block with null, so
 * a caller that already got cached data is not handed null afterwards.
 */
private fun fetchUserFromNetwork(realm: Realm, completeBlock: (User?) -> Unit, userId: Long, needReturnInBlock: Boolean) {
    val fetchUserFromNetworkCall = ApiClient.create(UserAPI::class.java).getUser(userId)
    fetchUserFromNetworkCall.enqueueWithBlock(block = {throwable, response, call ->
        when {
            throwable == null -> when {
                response != null
                        && response.body() != null -> {
                    val user = response.body()
                    // The user is saved before the block runs, so a later userWithId call finds
                    // it.
                    realm.beginTransaction()
                    realm.copyToRealmOrUpdate(user)
                    realm.commitTransaction()

                    completeBlock(user)
                }

                needReturnInBlock -> completeBlock(null)

            }

            needReturnInBlock -> completeBlock(null)
        }
    })
}

/**
 * Descending lastUpdatedTime puts the most recently touched room first.
 */
fun Realm.fetchAllChatrooms(): List<Chatroom> {
    return where(Chatroom::class.java)
            .findAll()
            .sort("lastUpdatedTime", Sort.DESCENDING)

}

fun Realm.saveOrUpdateRoomList(roomList: List<Chatroom>) {
    // Every room in the batch gets the same current time, which moves the whole batch to the top
    // of fetchAllChatrooms.
    roomList.forEach { chatroom ->
        chatroom.lastUpdatedTime = System.currentTimeMillis()
    }

    beginTransaction()
    copyToRealmOrUpdate(roomList)
    commitTransaction()
}

/**
 * 更新会话列表时间
 * */
fun Realm.updateChatroomLastMessageCreatedTime(roomId: Long) {
    val chatroom = where(Chatroom::class.java)
            .equalTo("roomId", roomId)
            .findFirst()
    // Nothing is written when no room has this id.
    chatroom?.let {
        beginTransaction()
        it.lastUpdatedTime = System.currentTimeMillis()
        commitTransaction()
    }
}

/**
 * 根据对方id获取会话id
 * */
fun Realm.getChatroomIdByDestUserId(destUserId: Long): Long? {
    // Matches rooms whose users list holds the other user's id as a string. When logged in, the
    // query also adds a notEqualTo condition on the current user's id.
    val query = where(Chatroom::class.java)
            .equalTo("users.value", destUserId.toString())

    if (AccountManager.getInstance().isLoggedIn()) {
        val hbUser = getCurrentHBUser()
        query.notEqualTo("users.value", hbUser?.userId.toString())
    }

    val results = query.findAll()
    // Null when no room matches, otherwise the roomId of the first result.
    return if (results.size > 0) results.first().roomId else null
}

/**
 * 获取一页消息
 * 数据库中早于 message 的最近 previousCount 条消息
 * */
fun Realm.messagesInConversationOlder(roomId: Long,
                                      message: ChatMessage?,
                                      previousCount: Int = MuseAPI.defaultPageLimit): List<ChatMessage> {
    // Example: with previousCount 20 and 35 older messages stored, the newest 20 of them are
    // returned, newest first. A null message makes the page start from the latest message in the
    // room.
    val query = where(ChatMessage::class.java)
            .equalTo("roomId", roomId)

    if (message != null) {
        query.lessThan("createdAt", message.createdAt)
    }

    val messages = query.findAll().sort("createdAt", Sort.DESCENDING)

    return if (messages.size > previousCount) messages.subList(0, previousCount) else messages
}

/**
 * 保存数据库
 * */
fun Realm.saveOrUpdateMessageList(chatMessageList: List<ChatMessage>) {
    // Messages whose primary key is already stored are updated rather than added again.
    beginTransaction()
    copyToRealmOrUpdate(chatMessageList)
    commitTransaction()
}
