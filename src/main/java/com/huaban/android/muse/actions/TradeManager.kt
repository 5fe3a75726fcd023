/*
 * Turns taps on order action buttons into the matching order operation. buttonTapped reads the
 * button's code and optional confirm_title and wraps them, with the order, in an ActionHandler. It
 * then runs that handler at once, runs it after a confirm dialog, or, for code 25, parks it in
 * completeActionCallback and opens ConfirmPriceActivity. A parked handler runs when an
 * OrderConfirm event reaches confirmOrderEvent through EventBus. ActionHandler picks the operation
 * by code, mostly an OrderAPI request, and hands the response body or the error to the caller's
 * complete callback.
 */
package com.huaban.android.muse.actions

import android.content.Context
import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.huaban.android.muse.R
import com.huaban.android.muse.activities.BindPhoneActivity
import com.huaban.android.muse.activities.ConfirmPriceActivity
import com.huaban.android.muse.activities.OrderPurchaseActivity
import com.huaban.android.muse.activities.PayActivity
import com.huaban.android.muse.extensions.bindPhoneCheck
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.extensions.getCurrentHBUser
import com.huaban.android.muse.models.api.Order
import com.huaban.android.muse.models.api.OrderConfirm
import com.huaban.android.muse.models.api.toJsonString
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.services.apis.OrderAPI
import com.huaban.android.muse.ui.MuseRatingBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

object TradeManager {

    /**
     * Holds the handler that waits for an OrderConfirm. TradeManager is a singleton, so every call
     * shares this field; each tap clears it first, and a later code-25 tap replaces it.
     */
    var completeActionCallback: ((Any) -> Any?)? = null

    /**
     * User clicked on an order action button
     *
     * @param actionPair: Order action button JSON object
     * @param order: Current order
     * @param complete: Called with the updated order, or with the error when the request failed
     * @param context: Current context
     */
    public fun buttonTapped(
        actionPair: JSONObject,
        order: Order,
        complete: ((Any?) -> Unit)?,
        context: Context
    ) {
        // Reset completeActionCallback
        completeActionCallback = null
        // getInt throws a JSONException when "code" is missing or not numeric, and no action is
        // then built.
        val actionCode: Int = actionPair.getInt("code")
        // optString does not throw when confirm_title is missing, so a button without it runs with
        // no prompt.
        val title: String = actionPair.optString("confirm_title")
        val actionHandler = ActionHandler(actionCode, context, order, complete)
        if (title.isNullOrEmpty()) {
            // Runs with no user info. For code 25 this reaches a branch that only acts on an
            // OrderConfirm, so no request is sent.
            actionHandler.invoke(null)
        } else {
            if (actionCode == 25) {
                // Wait for the OrderConfirm event sent back from ConfirmPriceActivity
                EventBus.getDefault().unregister(this)

                // The order reaches ConfirmPriceActivity as a JSON string. The activity starts
                // asynchronously, so storing the handler on the next line is in time for its
                // result.
                ConfirmPriceActivity.start(context, order.toJsonString())
                completeActionCallback = actionHandler

                // Unregistering above lets this call succeed on a repeated tap, because EventBus
                // throws when the same subscriber is registered twice.
                EventBus.getDefault().register(this)
            } else {
                // For other codes with a title, only the positive button runs the handler, with
                // null user info; the negative button just closes the dialog.
                MaterialDialog.Builder(context)
                    .title("\u63d0\u793a")
                    .content(title)
                    .positiveText("\u786e\u5b9a")
                    .onPositive(DialogClickCallback(actionHandler))
                    .negativeText("\u53d6\u6d88")
                    .show()

            }

        }
    }

    /**
     * Receives OrderConfirm events while TradeManager is registered and forwards them to the
     * parked handler; with no handler parked, the event is dropped.
     */
    @Subscribe
    fun confirmOrderEvent(orderConfirm: OrderConfirm) {
        completeActionCallback?.invoke(orderConfirm)
    }

    /**
     * A function object, so it can be stored in completeActionCallback or wrapped by
     * DialogClickCallback. Its callback gets either a response body or a Throwable, hence the Any?
     * parameter.
     */
    private class ActionHandler(
        val actionCode: Int,
        val context: Context,
        val order: Order,
        val callback: ((Any?) -> Unit)?
    ) :
        (Any?) -> Any? {
        override fun invoke(userInfo: Any?): Any? {
            return when (actionCode) {
                15 -> {
                    /**
                     * Update order price, or open the purchase page when the current user is the buyer
                     */
                    if (order.buyerId != getCurrentHBUser()?.userId) {
                        // Reached when the current user is not the buyer, which includes a null
                        // current user when buyerId is not null. The dialog only accepts decimal
                        // numbers.
                        MaterialDialog.Builder(context)
                            .title("\u4fee\u6539\u8ba2\u5355\u4ef7\u683c")
                            .content("")
                            .inputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                            .input(
                                "\u8bf7\u8f93\u5165\u8ba2\u5355\u4ef7\u683c",
                                "",
                                MaterialDialog.InputCallback { dialog: MaterialDialog, input: CharSequence? ->
                                    if (!TextUtils.isEmpty(input)) {
                                        // Input that does not parse, such as a lone decimal point,
                                        // gives null and is ignored without feedback. For "12.5"
                                        // the price becomes 12.5.
                                        val price = input.toString().toDoubleOrNull()
                                        // A price of zero or below is dropped here, so the dialog
                                        // closes and no request is made.
                                        if (price != null && price > 0) {
                                            ApiClient.RetrofitProvider
                                                .create(OrderAPI::class.java)
                                                .apply {
                                                    // Sends a copy of the order with the new price and
                                                    // status 15; the order held by this handler is not
                                                    // changed.
                                                    updateOrder(
                                                        order.orderId,
                                                        order.copy(
                                                            price = price,
                                                            status = 15
                                                        )
                                                    ).enqueueWithBlock { throwable, response, _ ->
                                                        if (throwable == null) {
                                                            // Passes the body on success and the Throwable on
                                                            // failure, so the caller must check the type it
                                                            // receives.
                                                            callback?.invoke(response?.body())
                                                        } else {
                                                            callback?.invoke(throwable)
                                                        }
                                                    }
                                                }
                                        }
                                    }
                                }
                            )
                            .positiveText("\u786e\u5b9a")
                            .onPositive(NoOpDialogClickListener)
                            .negativeText("\u53d6\u6d88")
                            .show()
                    } else {
                        // When the current user is the buyer, the purchase screen opens instead,
                        // with the order as JSON and EXTRA_ONLY_BUYER_SHOW set to true.
                        val intent = Intent(context, OrderPurchaseActivity::class.java)
                        intent.putExtra(OrderPurchaseActivity.EXTRA_ORDER, order.toJsonString())
                        intent.putExtra(OrderPurchaseActivity.EXTRA_ONLY_BUYER_SHOW, true)
                        context.startActivity(intent)
                    }
                }
                35 -> {
                    /**
                     * Pay order
                     */
                    val loadingDialog = MaterialDialog.Builder(context)
                        .title("\u8bf7\u7a0d\u540e")
                        .content("")
                        .cancelable(false)
                        .progress(true, 0)
                        .show()

                    // The non-cancelable progress dialog stays up until bindPhoneCheck reports
                    // back. Without a current user it is dismissed at once and nothing else
                    // happens.
                    getCurrentHBUser()?.let {
                        it.bindPhoneCheck { isPhoneBinding ->
                            loadingDialog.dismiss()
                            // Payment opens only when a phone is bound; otherwise the user is sent
                            // to the bind-phone screen.
                            if (isPhoneBinding) {
                                PayActivity.start(order, context)
                            } else {
                                context.startActivity(Intent(context, BindPhoneActivity::class.java))
                            }
                        }
                    } ?: loadingDialog.dismiss()
                }
                65 -> {
                    /**
                     * Comment order
                     */
                    val mDialog = MaterialDialog.Builder(context)
                        .title("\u8bc4\u4ef7\u8ba2\u5355")
                        .customView(R.layout.dialog_ratingbar, false)
                        .positiveText(R.string.common_confirm)
                        .onPositive(object : MaterialDialog.SingleButtonCallback {
                            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                // The rating is read from the dialog's custom view when confirm is
                                // clicked, and the !! throws if that view is missing.
                                val rating =
                                    dialog.customView?.let { it.findViewById(R.id.ratingBar) as MuseRatingBar }!!.rating
                                // Sends status 65 with the chosen rating; as in the other update
                                // branches, the callback gets the body or the Throwable.
                                ApiClient.RetrofitProvider
                                    .create(OrderAPI::class.java)
                                    .apply {
                                        updateOrder(
                                            order.orderId,
                                            order.copy(
                                                status = 65,
                                                rating = rating
                                            )
                                        ).enqueueWithBlock { throwable, response, _ ->
                                            if (throwable == null) {
                                                callback?.invoke(response?.body())
                                            } else {
                                                callback?.invoke(throwable)
                                            }
                                        }
                                    }
                            }
                        })
                        .negativeText(R.string.common_cancel)
                        .show()

                    // Runs right after show and makes the bar accept touches, so the user can set
                    // the rating that is read on confirm.
                    val ratingBar = mDialog.customView?.let { it.findViewById(R.id.ratingBar) as MuseRatingBar }
                    ratingBar?.onRatingChangeListener(false)
                    ratingBar?.run {
                        setIsIndicator(false)
                    }
                }
                25 -> {
                    /**
                     * Confirm order with the OrderConfirm received from ConfirmPriceActivity
                     */
                    when (userInfo) {
                        is OrderConfirm -> {
                            ApiClient.RetrofitProvider
                                .create(OrderAPI::class.java)
                                .run {
                                    // Only an OrderConfirm delivered through confirmOrderEvent
                                    // triggers this request; any other user info, including null,
                                    // does nothing.
                                    confirmOrder(order.orderId, userInfo)
                                        .enqueueWithBlock { throwable, response, _ ->
                                            if (response?.body() != null) {
                                                callback?.invoke(response.body())
                                            } else {
                                                callback?.invoke(throwable)
                                            }
                                        }
                                }

                        }
                        else -> Unit
                    }
                }

                else -> {
                    ApiClient.RetrofitProvider
                        .create(OrderAPI::class.java)
                        .run {
                            // Any other code is written into the order as its new status; for
                            // example, code 40 sends a copy with status 40.
                            updateOrder(order.orderId, order.copy(status = actionCode))
                                .enqueueWithBlock { throwable, response, _ ->
                                    if (throwable == null) {
                                        callback?.invoke(response?.body())
                                    } else {
                                        callback?.invoke(throwable)
                                    }
                                }
                        }
                }
            }
        }

        /**
         * Do nothing on click, the input callback handles the confirmation
         */
        object NoOpDialogClickListener : MaterialDialog.SingleButtonCallback {
            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            }
        }
    }

    /**
     * Adapts a handler to a dialog button. It always invokes the handler with null user info and
     * ignores which dialog or button fired.
     */
    private class DialogClickCallback(
        val callback: (Any?) -> Any?
    ) :
        MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            callback.invoke(null)
        }
    }
}
