/*
 * Shows one order's details. onCreate registers this screen on the EventBus, adds a navigation bar
 * and fetches the order whose id comes from the JSON extra in the intent. Each fetch that returns
 * a body goes to refreshUI. refreshUI shows or hides the reference, extra-service and urgent
 * sections based on the order's extra data, and rebuilds their dynamic views. A
 * WorkflowUpdateEvent repeats the fetch, so the screen and the operation fragment follow workflow
 * changes until onDestroy unregisters.
 */
package com.huaban.android.muse.activities

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.huaban.android.muse.R
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.extensions.formatPrice
import com.huaban.android.muse.extensions.insertNavigationbarToTop
import com.huaban.android.muse.extensions.timeStampToLongDate
import com.huaban.android.muse.extensions.toChineseUnit
import com.huaban.android.muse.fragments.WorkflowOperationFragment
import com.huaban.android.muse.models.api.Order
import com.huaban.android.muse.models.api.jsonToOrder
import com.huaban.android.muse.services.apis.OrderAPI
import com.huaban.android.muse.utils.event.WorkflowUpdateEvent
import kotlinx.android.synthetic.main.activity_order_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import retrofit2.Call
import retrofit2.Response

class OrderDetailActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key. Its value must be a JSON string that jsonToOrder can turn into an
         * Order.
         */
        val kOrderDetail = "kOrderDetailObject"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)

        // Paired with the unregister in onDestroy. Without this call, onWorkflowUpdate is never
        // delivered.
        EventBus.getDefault().register(this)

        orderDetailLinearContainer.insertNavigationbarToTop(this, "订单详情")

        getOrderInfo()
    }

    private fun getOrderInfo() {
        // Only the orderId of the passed order is used. The data on screen always comes from the
        // server reply.
        val order = intent.getStringExtra(kOrderDetail).jsonToOrder()
        ApiClient.create(OrderAPI::class.java)
            .getOrder(order.orderId)
            .enqueueWithBlock { throwable: Throwable?, response: Response<Order>?, call: Call<Order>? ->
                if (isFinishing) return@enqueueWithBlock
                // The isFinishing check above drops replies that arrive once the activity is
                // closing, so its views are not touched. A failed call or an empty body leaves the
                // screen unchanged.
                if (throwable == null && response != null && response.body() != null) {
                    refreshUI(response.body())
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread. Every update event starts a new fetch and a full redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWorkflowUpdate(workflowUpdateEvent: WorkflowUpdateEvent) {
        getOrderInfo()
    }

    fun refreshUI(order: Order?) {

        // A null order returns before any view changes.
        var order = order ?: return

        // Elvis binds before ==, so a null extra, null files or an empty list all give 0 and hide
        // the section.
        orderReferenceContainer.visibility = if (order.extra?.files?.size ?: 0 == 0) View.GONE else View.VISIBLE
        extraServicesContainer.visibility = if (order.extra?.subServices?.size ?: 0 == 0) View.GONE else View.VISIBLE
        urgentSupportContainer.visibility = if (order.extra?.urgent == null) View.GONE else View.VISIBLE

        // 赋值基本信息
        textViewOrderName.text = order.name
        textViewOrderDesc.text = order.desc

        // 如果有参考文件显示参考文件区域分别赋值
        if (orderReferenceContainer.visibility == View.VISIBLE) {
            // A refresh draws the thumbnails anew.
            orderReferenceContainer.removeAllViews()
            // Each file gets a fixed 64dp square thumbnail, with a placeholder shown until its
            // image loads.
            order.extra?.files?.forEach {
                val thumbnailView = SimpleDraweeView(this)
                val layout = LinearLayout.LayoutParams(dip(64), dip(64))
                thumbnailView.layoutParams = layout
                thumbnailView.setImageURI(Uri.parse(it.avatarNormalUrl()))
                thumbnailView.hierarchy.setPlaceholderImage(R.drawable.bg_image_place_holder)
                orderReferenceContainer.addView(thumbnailView)
            }
        }

        // 订单基本服务信息
        imageViewOrderService.setImageURI(Uri.parse(order.service.cover.first().avatarNormalUrl()))
        textViewOrderServiceName.text = order.service.name
        textViewOrderServiceAmount.text = "x${order.number}"
        // Shows the base total: for example, price 50 and number 3 give 150 before formatting.
        textViewOrderServicePrice.text = "${(order.service.price * order.number).formatPrice()}"

        // 附加服务
        if (extraServicesContainer.visibility == View.VISIBLE) {
            // Old rows are gathered first and removed afterwards, because removing while walking
            // by index would shift the remaining children and skip some. Only textViewExtraTitle
            // stays, unless it is a RelativeLayout. The separator added below is removed here on
            // the next refresh.
            mutableListOf<View>()
                    .also {
                        (0..(extraServicesContainer.childCount - 1)).forEach { idx ->
                            val childLayout = extraServicesContainer.getChildAt(idx)
                            if (childLayout is RelativeLayout || childLayout != textViewExtraTitle) it.add(childLayout)
                        }
                    }
                    .forEach { extraServicesContainer.removeView(it) }

            order.extra?.subServices?.forEach {
                // Inflating with a null root drops the XML layout params, so params are set by
                // hand below.
                val itemView: View = layoutInflater.inflate(R.layout.order_detail_item_view, null)
                val itemLayout = LinearLayout.LayoutParams(matchParent, wrapContent)
                itemLayout.leftMargin = dip(24)
                itemLayout.rightMargin = dip(24)
                itemLayout.topMargin = dip(20)
                itemView.layoutParams = itemLayout

                itemView.findViewById<TextView>(R.id.textViewItemViewTitle).apply {
                    text = it.name
                }

                itemView.findViewById<TextView>(R.id.textViewItemViewAmount).apply {
                    text = "x${it.number}"
                }

                itemView.findViewById<TextView>(R.id.textViewItemViewPrice).apply {
                    // Unlike the base service, the sub-service price is shown as is and is not
                    // multiplied by its number.
                    text = "${(it.price).formatPrice()}"
                }

                extraServicesContainer.addView(itemView)
            }
            // 分隔线
            View(this).apply {
                // A separator one pixel high (pixels, not dp) closes the sub-service list.
                background = resources.getDrawable(R.color.grey_seperator)
                val layout = LinearLayout.LayoutParams(matchParent, 1)
                layout.topMargin = dip(24)
                this.layoutParams = layout
            }.also { extraServicesContainer.addView(it) }
        }

        if (urgentSupportContainer.visibility == View.VISIBLE) {
            // The text is the number followed by the unit from toChineseUnit and then 内完成.
            textViewOrderServiceUrgentName.text = "${order.extra?.urgent?.number}${order.extra?.urgent?.unit?.toChineseUnit()}内完成"
            textViewOrderServiceUrgentPrice.text = order.extra?.urgent?.price?.formatPrice()
        }

        // Four lines: order id, creation time, buyer name and seller name.
        textViewOrderServiceExInformation.text = "订单编号：${order.orderId}\n创建时间：${order.createdAt.timeStampToLongDate()}\n服务购买者：${order.buyer.username}\n服务提供者：${order.seller.username}\n"

        supportFragmentManager.beginTransaction().also {
            // The fragment is replaced on every refresh so that it holds the newest order.
            it.replace(R.id.operationArea, WorkflowOperationFragment.newInstance(null, order))

            // Lets the commit go through even after the activity has saved its state, for example
            // when an event triggers a refresh at that point. A plain commit would throw there.
            it.commitAllowingStateLoss()
        }
    }
}
