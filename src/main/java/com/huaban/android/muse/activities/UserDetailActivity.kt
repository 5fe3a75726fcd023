/*
 * Shows a user's profile from a User passed as JSON in the launching intent, and fills the screen
 * twice. The first fill uses the passed copy right after the layout is built. The second uses the
 * copy fetched from UserAPI.getUser, unless the call failed or the activity is finishing.
 * refreshUIWithUser finds every view through ids held by contentUI, so contentUI must be set and
 * its content view installed before any fill. The toolbar offers report and chat actions only when
 * the viewer is not the shown user.
 */
package com.huaban.android.muse.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.huaban.android.muse.R
import com.huaban.android.muse.activities.entrance.EntranceActivity
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.extensions.getChatroomIdByDestUserId
import com.huaban.android.muse.extensions.getCurrentHBUser
import com.huaban.android.muse.extensions.insertNavigationbarToTop
import com.huaban.android.muse.models.api.User
import com.huaban.android.muse.services.apis.UserAPI
import com.huaban.android.muse.ui.MuseRatingBar
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageURI
import org.jetbrains.anko.setContentView
import submodules.huaban.common.auth.AccountManager

class UserDetailActivity: BaseActivity() {
    var contentUI: UserDetailUI? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extra is written as JSON by startUserDetailActivity. If the extra is missing or is
        // not a String, the cast throws.
        val userJsonStr = intent.extras[kEx_User] as String
        val user = ApiClient.RetrofitProvider.gson().fromJson(userJsonStr, User::class.java)

        val userAPI = ApiClient.RetrofitProvider.create(UserAPI::class.java)
        // If the user is null, the request asks for id 0. The request is enqueued before the
        // layout exists, and its result is applied later through the callback.
        userAPI.getUser(user?.userId ?: 0L).enqueueWithBlock { throwable, response, _ ->
            if (!isFinishing && throwable == null) {
                refreshUIWithUser(response?.body())
            }
        }

        contentUI = UserDetailUI()
        contentUI?.setContentView(this)
        refreshUIWithUser(user)

        val layout = findViewById<LinearLayout>(contentUI!!.layoutContainer)
        val currentUser = getCurrentHBUser()
        // 当前用户查看自己
        if (currentUser != null && currentUser.userId == user.userId) {
            layout.insertNavigationbarToTop(this, user.username)
        } else {
            layout.insertNavigationbarToTop(this, user.username, R.menu.menu_user, Toolbar.OnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_report -> {
                        report(user)
                    }
                    R.id.action_chat -> {
                        gotoChat(user)
                    }
                }
                // Every menu click is reported as handled, even for ids not matched above.
                true
            })
        }
    }

    private fun report(user: User?) {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail addresses.
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:hi@app.example"))

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "举报用户")
        // The reported user's id sits between the marker lines so each report names its target. A
        // null user prints "null".
        emailIntent.putExtra(Intent.EXTRA_TEXT,
                "== 请勿修改此段内容 ==\n      ${user?.userId}\n===================\n\n请在此填写举报内容: \n\n")
        startActivity(Intent.createChooser(emailIntent, getString(R.string.me_email_choose)))
    }

    private fun gotoChat(user: User) {
        // If nobody is logged in, the entrance screen opens modally instead of a chat.
        if (!AccountManager.getInstance().isLoggedIn()) {
            startModalActivity(Intent(this, EntranceActivity::class.java))
        } else {
            val chatroomId = realm.getChatroomIdByDestUserId(user.userId)
            // When no chatroom is found for this user, 0 is passed along with the destination id.
            ChatActivity.startChatActivity(this, chatroomId ?: 0, user.userId)
        }
    }

    fun refreshUIWithUser(user: User?) {
        val orderTextView = findViewById<TextView>(contentUI!!.detailOrderTextView)
        val responseTextView = findViewById<TextView>(contentUI!!.detailResponseTextView)
        val truenameTextView = findViewById<TextView>(contentUI!!.detailTruenameTextView)
        val cityTextView = findViewById<TextView>(contentUI!!.detailCityTextView)
        val majorTextView = findViewById<TextView>(contentUI!!.detailMajorTextView)
        val usernameTextView = findViewById<TextView>(contentUI!!.usernameTextView)
        val descTextView = findViewById<TextView>(contentUI!!.descTextView)
        val avatarImageView = findViewById<SimpleDraweeView>(contentUI!!.avatarImageView)
        val ratingBar = findViewById<MuseRatingBar>(contentUI!!.ratingBar)

        usernameTextView.text = user?.username
        // With a null user, null.toString() makes the view show "null".
        orderTextView.text = user?.orderCount.toString()

        // A missing extra or responseTime becomes 0, which responseTimeFormat renders as "未知".
        val time = user?.extra?.responseTime ?: 0L
        responseTextView.text = responseTimeFormat(time)

        truenameTextView.text = user?.name
        cityTextView.text = user?.city ?: "花星球"
        majorTextView.text = user?.majorCategoryTitle()
        descTextView.text = user?.desc
        truenameTextView.text = if (user != null && user.isCreationDesigner) {
            "已认证"
        } else {
            "未认证"
        }

        val rating: Float = user?.extra?.rating ?: 0f
        ratingBar.setRating(rating)

        // 设置头像边框
        val avatarRoundingParams = avatarImageView.hierarchy.roundingParams
        // roundingParams may be null. In that case no border is added, and the same null is
        // written back.
        avatarRoundingParams?.setBorder(0xFFF2F2F2.toInt(), dip(6).toFloat())
        avatarImageView.hierarchy.roundingParams = avatarRoundingParams
        avatarImageView.hierarchy.setPlaceholderImage(R.color.colorPrimary);
        // A missing avatar gives an empty URI, so the placeholder colour set above stays visible.
        avatarImageView.imageURI = Uri.parse(user?.avatar?.avatarBiggerUrl() ?: "")
    }

    /**
     * Splits seconds into days, hours, minutes and seconds, and appends each part only when it is
     * nonzero. For example, 90061 gives "1 天1 小时1 分钟1 秒", while 3600 gives just "1 小时".
     */
    fun responseTimeFormat(responseTime: Long): String {
        return if (responseTime <= 0) {
            "未知"
        } else {
            var string = ""
            val day: Long = responseTime / 86400
            val hour: Long = (responseTime - day * 86400) / 3600
            val minute: Long = (responseTime - day * 86400 - hour * 3600) / 60
            val sec: Long = (responseTime - day * 86400 - hour * 3600 - minute * 60)

            if (day > 0) {
                string = "$day 天"
            }
            if (hour > 0) {
                string = "$string$hour 小时"
            }
            if (minute > 0) {
                string = "$string$minute 分钟"
            }
            if (sec > 0) {
                string = "$string$sec 秒"
            }
            string
        }
    }

    companion object {
        val kEx_User = "user_object"
        fun startUserDetailActivity(context: Context, user: User) {
            val intent = Intent(context, UserDetailActivity::class.java)
            // The user is serialized here, and onCreate parses it back with the same Gson
            // provider.
            intent.putExtra(kEx_User, user.toJsonString())
            context.startActivity(intent)
        }
    }
}
