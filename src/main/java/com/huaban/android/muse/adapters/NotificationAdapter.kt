/*
 * Binds a mixed list of Chatroom and ChatMessage items to one shared row layout and decides what a
 * tap on each row opens. Chatroom rows show the room user's name and avatar with the first of its
 * notifications. ChatMessage rows show the sender, an optional attached-file image and the text. A
 * tap on a chatroom opens NotificationsActivity with the room id. A tap on a message opens an http
 * link in WebViewActivity, or reads the link as an in-app "<section>/<id>" path: it opens the
 * wallet directly, or fetches the order or service through Retrofit before starting the matching
 * screen with a JSON extra.
 */
package com.huaban.android.muse.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.huaban.android.muse.R
import com.huaban.android.muse.activities.NotificationsActivity
import com.huaban.android.muse.activities.ServiceDetailActivity
import com.huaban.android.muse.activities.WalletActivity
import com.huaban.android.muse.activities.WebViewActivity
import com.huaban.android.muse.activities.WorkflowActivity
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.extensions.chatTimestampToDateString
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.models.api.ChatMessage
import com.huaban.android.muse.models.api.Chatroom
import com.huaban.android.muse.models.api.toJsonString
import com.huaban.android.muse.services.apis.OrderAPI
import com.huaban.android.muse.services.apis.ServiceAPI

/**
 * Entries other than Chatroom and ChatMessage bind nothing and get a click listener that does
 * nothing; finalContext is used both to inflate rows and to start every activity.
 */
class NotificationAdapter(val finalContext: Context, val notifications: List<Any>) : RecyclerView.Adapter<NotificationViewHolder>() {
    override fun getItemCount(): Int {
        return notifications.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): NotificationViewHolder? {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return NotificationViewHolder(LayoutInflater.from(this.finalContext).inflate(R.layout.system_notification_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: NotificationViewHolder?, position: Int) {
        val item = notifications[position]

        // Views are looked up on every bind rather than kept in the holder; the nullable casts let
        // a null holder give null views, so each later write is skipped.
        val textViewUsername = holder?.findItemSubiewById(R.id.textViewUsername) as TextView?
        val textViewDate = holder?.findItemSubiewById(R.id.textViewDate) as TextView?
        val textViewContent = holder?.findItemSubiewById(R.id.textViewContent) as TextView?
        val imageViewAvatar = holder?.findItemSubiewById(R.id.imageViewAvatar) as SimpleDraweeView?
        val imageViewItemView = holder?.findItemSubiewById(R.id.imageViewItemView) as SimpleDraweeView?

        when (item) {
            is Chatroom -> {
                textViewUsername?.text = item.user?.name

                // The first entry is shown as the room's latest message, so a non-null
                // notifications list must hold at least one entry.
                val lastMessage = item.notifications?.first()

                textViewContent?.text = lastMessage?.message?.text

                // The !! needs both lastMessage and its createdAt to be non-null.
                textViewDate?.text = lastMessage?.createdAt!!.chatTimestampToDateString()

                // Falls back to an empty string when the user, avatar or URL is null.
                imageViewAvatar?.setImageURI(Uri.parse(item.user?.avatar?.avatarNormalUrl() ?: ""))

                // Set explicitly because a recycled holder may still show the image from an
                // earlier ChatMessage row.
                imageViewItemView?.visibility = View.GONE

            }
            is ChatMessage -> {
                textViewUsername?.text = item.message?.from?.username

                imageViewAvatar?.setImageURI(Uri.parse(item.message?.from?.avatar?.avatarNormalUrl() ?: ""))

                // A message with a file shows the image view, and one without hides it.
                imageViewItemView?.visibility =
                        if (item.message?.file == null) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }

                // Loads the file image only when the view was made visible just above.
                if (imageViewItemView != null && imageViewItemView.visibility != View.GONE) {
                    imageViewItemView.setImageURI(Uri.parse(item.message?.file?.avatarNormalUrl() ?: ""))
                }

                textViewDate?.text = item.createdAt.chatTimestampToDateString()

                textViewContent?.text = item.message?.text
            }
        }

        // The listener is replaced on every bind and captures this position's item, so a recycled
        // row opens only its current item.
        holder?.itemView?.setOnClickListener {
            if (item is Chatroom) {
                val intent = Intent(finalContext, NotificationsActivity::class.java)
                intent.putExtra(NotificationsActivity.kNotificationChatroomId, item.roomId)
                this.finalContext.startActivity(intent)
            } else if (item is ChatMessage) {
                // The "http" prefix also matches "https"; a null message or link counts as not a
                // URL.
                var isURL = item.message?.link?.startsWith("http") ?: false

                if (isURL == true) {
                    val intent = Intent(finalContext, WebViewActivity::class.java)
                    // The !! is backed by isURL being true, which needs a non-null message and
                    // link.
                    intent.putExtra(WebViewActivity.EXTRA_URL, item.message!!.link)
                    this.finalContext.startActivity(intent)

                } else {
                    // In-app links have the form "<section>/<id>"
                    val link = item.message?.link?.split("/")

                    // split returns at least one element, so the size check only guards against a
                    // null link; "orders" and "services" also read link[1] and need a second
                    // segment.
                    if (link != null && link.size > 0) {
                        // Any other section makes the tap do nothing.
                        when (link.first()) {
                            "wallet" -> {
                                val intent = Intent(finalContext, WalletActivity::class.java)
                                this.finalContext.startActivity(intent)

                            }
                            "orders" -> {
                                // The order is fetched first so WorkflowActivity receives it
                                // serialized as JSON rather than only its id.
                                val api = ApiClient.RetrofitProvider.create(OrderAPI::class.java)
                                api.getOrder(orderId = link[1])
                                        .enqueueWithBlock { error, response, call ->
                                            if (error == null) {
                                                // The activity starts from the callback, after the
                                                // request finishes; on error nothing opens.
                                                val intent = Intent(finalContext, WorkflowActivity::class.java)
                                                intent.putExtra(WorkflowActivity.EXTRA_ORDER, response?.body()?.toJsonString());

                                                this.finalContext.startActivity(intent)

                                            }
                                        }
                            }
                            "services" -> {
                                val api = ApiClient.RetrofitProvider.create(ServiceAPI::class.java)
                                api.fetchServiceDetail(link[1])
                                        .enqueueWithBlock { error, response, call ->
                                            val body = response?.body()
                                            // Unlike the orders branch, the body must also be
                                            // non-null before the screen opens.
                                            if (error == null && body != null) {
                                                val intent = Intent(finalContext, ServiceDetailActivity::class.java)
                                                intent.putExtra(ServiceDetailActivity.KEY_SERVICE, body.toJsonString());

                                                this.finalContext.startActivity(intent)
                                            }
                                        }
                            }
                        }
                    }
                }


            }
        }
    }

}
