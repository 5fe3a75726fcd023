/*
 * Shows an order passed in as JSON and takes payment for it. start puts the order into the Intent,
 * and the lazy order property parses it back. onCreate fills the title, price, sub-service list
 * and pay button from it. A click on the pay button builds an unsigned Alipay parameter string,
 * has the server sign it through OrderAPI, and hands the signed string to the Alipay SDK on a
 * worker thread. A second LianLian path gets its order signed the same way and receives the SDK
 * result through handler; on success both paths reach paySucceed, which opens SuccessActivity and
 * finishes this screen.
 */
package com.huaban.android.muse.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.alipay.sdk.app.PayTask
import com.huaban.android.muse.R
import com.huaban.android.muse.adapters.SubServiceAdapter
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.extensions.formatPrice
import com.huaban.android.muse.extensions.getCurrentHBUser
import com.huaban.android.muse.extensions.showProgressDialog
import com.huaban.android.muse.extensions.pay.PayHelper
import com.huaban.android.muse.extensions.pay.SecurePayer
import com.huaban.android.muse.models.OrderInfo
import com.huaban.android.muse.models.PayResult
import com.huaban.android.muse.models.api.Order
import com.huaban.android.muse.models.api.jsonToOrder
import com.huaban.android.muse.models.api.toJsonString
import com.huaban.android.muse.services.apis.OrderAPI
import com.huaban.android.muse.utils.ActivityHashMap

import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_pay.*

import org.jetbrains.anko.dip

class PayActivity : BaseActivity() {
    companion object {
        val extraOrder = "extra_order"

        /**
         * Stores the order as a JSON string under extraOrder, which the order property reads back;
         * inside with(context), this is the caller's context.
         */
        fun start(order: Order, context: Context) {
            with(context) {
                val intent = Intent(this, PayActivity::class.java)
                intent.putExtra(extraOrder, order.toJsonString())
                startActivity(intent)
            }
        }
    }

    /**
     * setContentView must run before initData, initEvent and fixHeaderMargin, because all three
     * touch views from activity_pay.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        initDefaultTitle(getString(R.string.pay_title))
        initData()
        initEvent()
        fixHeaderMargin()
    }

    /**
     * Parsed once, on first access, from the extra that start wrote; initData, the payment string
     * builders and paySucceed all reuse the same instance.
     */
    val order by lazy {
        intent.getStringExtra(extraOrder).jsonToOrder()
    }

    private fun fixHeaderMargin() {
        // The cast only holds while headerArea sits inside a LinearLayout; setting layoutParams
        // again makes the new margins take effect.
        val params = headerArea.layoutParams as LinearLayout.LayoutParams
        params.leftMargin = dip(8)
        params.rightMargin = dip(8)
        headerArea.layoutParams = params
    }

    private fun initEvent() {
        payButton.setOnClickListener { payWithAlipay() }
    }

    // 支付宝支付
    private fun payWithAlipay() {
        // The dialog stays up until the signing request returns; if the request fails, it is only
        // dismissed and no message is shown.
        val dialog = showProgressDialog()
        val body = getAlipayOrderInfo()
        ApiClient.RetrofitProvider.create(OrderAPI::class.java).alipayOrder(OrderInfo(body)).enqueueWithBlock { throwable, response, _ ->
            if (!isFinishing) {
                dialog?.dismiss()
                if (throwable == null) {
                    val signature = response?.body()?.get("result")
                    // The server's "result" value becomes sign. sign_type is double-quoted to
                    // match the other quoted values in body.
                    val info = "$body&sign=${signature}&sign_type=\"RSA\""
                    runAlipaySdk(info)
                }
            }
        }
    }

    // 联联支付
    private fun payWithLianlian() {
        // Gives a 14-digit stamp from year down to second; the same time goes into both the
        // unsigned and signed LianLian strings, so the two describe the same order.
        val dateFormat = SimpleDateFormat("yyyyMMddHHmmss")
        val time = dateFormat.format(Date())

        val dialog = showProgressDialog()
        val body = getLianLianUnSignedOrder(time)
        ApiClient.RetrofitProvider.create(OrderAPI::class.java).lianlianOrder(OrderInfo(body)).enqueueWithBlock { throwable, response, _ ->
            if (!isFinishing) {
                dialog?.dismiss()
                if (throwable == null) {
                    val signature = response?.body()?.get("result")
                    // The signed string is rebuilt from the same time plus the server's signature,
                    // then passed to the SDK.
                    requestLianlianPay(getLianLianSignedOrder(time, signature.toString()))
                }
            }
        }
    }

    // 发起联联支付，结果回调到 handler
    private fun requestLianlianPay(body: String) {
        // The what value 1 passed here is the case that handler matches, so the SDK's answer comes
        // back to that branch.
        SecurePayer().pay(body, handler, 1, this, false)
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * handleMessage runs on the UI thread.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // The result must arrive in obj as a String holding JSON; PayHelper turns it into an
            // object whose ret_code selects the branch.
            val strRet = msg.obj as String
            when (msg.what) {
                1 -> {
                    val resultJson = PayHelper.toJsonObject(strRet)
                    val retCode = resultJson.optString("ret_code")
                    val retMsg = resultJson.optString("ret_msg")
                    if ("0000" == retCode) {
                        paySucceed()
                    } else if ("2008" == retCode) {
                        val resultPay = resultJson.optString("result_pay")
                        if (resultPay.contentEquals("PROCESSING")) {
                            PayHelper.showDialog(this@PayActivity,
                                    "提示",
                                    resultJson.optString("ret_msg")
                                            + "交易状态码：" + retCode,
                                    android.R.drawable.ic_dialog_alert)
                        }
                    } else {
                        PayHelper.showDialog(this@PayActivity,
                                "提示",
                                retMsg + "，交易状态码:" + retCode,
                                android.R.drawable.ic_dialog_alert)
                    }
                }
            }
            super.handleMessage(msg)
        }
    }

    private fun runAlipaySdk(orderInfo: String) {
        // PayTask.pay runs on a new thread, and the outcome is posted back with runOnUiThread
        // before any UI is touched.
        Thread(Runnable {
            val alipay = PayTask(this@PayActivity)
            val result = alipay.pay(orderInfo, true)
            val payResult = PayResult(result)
            val resultStatus = payResult.resultStatus
            runOnUiThread {
                // Only a resultStatus of exactly "9000" counts as success; any other status,
                // including null, shows the failure toast.
                if (TextUtils.equals(resultStatus, "9000")) {
                    paySucceed()
                } else {
                    Toast.makeText(this@PayActivity, "支付失败", Toast.LENGTH_SHORT).show()
                }
            }
        }).start()
    }

    private fun paySucceed() {
        // backUrl joins the muse scheme, the workflow key from ActivityHashMap and EXTRA_ORDER to
        // the JSON of a copy of the order with status set to 32.
        SuccessActivity.start(this,
                "完成支付",
                order.price.formatPrice(),
                "支付完成,项目已启动",
                "您可以到工作台查看进度",
                "返回工作台",
                backUrl = "muse://" + ActivityHashMap.ACTIVITY_WORKFLOW
                        + "?" + WorkflowActivity.EXTRA_ORDER
                        + "=" + order.copy(status = 32).toJsonString())
        // Finishing removes the payment screen, so going back from SuccessActivity does not return
        // here.
        finish()
    }

    private fun initData() {
        orderTitle.text = order.name
        orderPrice.text = order.price.formatPrice()
        subServiceList.layoutManager = LinearLayoutManager(this)
        // If extra is null, subServices is null, or the list is empty, both the list and its
        // header line are hidden.
        val services = order.extra?.subServices
        if (services != null) {
            if (services.size > 0) {
                workflowHeaderLine.visibility = View.VISIBLE
                subServiceList.visibility = View.VISIBLE
                subServiceList.adapter = SubServiceAdapter(this, services)
            } else {
                subServiceList.visibility = View.GONE
                workflowHeaderLine.visibility = View.GONE
            }
        } else {
            subServiceList.visibility = View.GONE
            workflowHeaderLine.visibility = View.GONE
        }
        payButton.text = getString(R.string.pay_pay_btn, order.price.formatPrice())
    }

    /**
     * Builds key="value" pairs joined by &. out_trade_no is the order id and total_fee is
     * order.price as rendered by string templating. The server signs this exact string, and
     * payWithAlipay then appends the signature to it.
     */
    private fun getAlipayOrderInfo(): String {
        return "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"" +
                "&seller_id=" + "\"" + "seller@shop.example" + "\"" +
                "&out_trade_no=" + "\"" + order.orderId + "\"" +
                "&subject=" + "\"" + "示例商品" + "\"" +
                "&body=" + "\"" + "示例商品" + "\"" +
                "&total_fee=" + "\"" + order.price + "\"" +
                "&notify_url=" + "\"" + ApiClient.RetrofitProvider.getBaseUrl() + "alipay/alipay_notify/" + "\"" +
                "&service=\"mobile.securitypay.pay\"" +
                "&payment_type=\"1\"" +
                "&_input_charset=\"utf-8\"" +
                "&it_b_pay=\"30m\"" +
                "&show_url=\"m.alipay.com\"" +
                "&return_url=\"m.alipay.com\""
    }

    /**
     * Builds an object-like string whose values are in single quotes, except money_order, which is
     * unquoted. It adds timestamp, url_return, user_id, version and sign to the fields that were
     * signed.
     */
    private fun getLianLianSignedOrder(time: String, signature: String): String {
        val riskItem = "{\"frms_ware_category\":\"1008\"," +
                "\"user_info_mercht_userno\":\"${getCurrentHBUser()?.userId}\"," +
                "\"user_info_dt_register\":\"$time\"}"
        // 去掉签名两端的引号
        val sign = URLDecoder.decode(signature, "utf-8").drop(1).dropLast(1)
        return "{" +
                "busi_partner:" + '\'' + "101001" + '\'' +
                "," + "dt_order:" + '\'' + time + '\'' +
                "," + "money_order:" + order.price +
                "," + "name_goods:" + '\'' + "示例商品" + '\'' +
                "," + "no_order:" + '\'' + "muse" + order.orderId + '\'' +
                "," + "notify_url:" + '\'' + ApiClient.RetrofitProvider.getBaseUrl() + "llpay/notify/" + '\'' +
                "," + "oid_partner:" + '\'' + "YOUR_LLPAY_OID_PARTNER" + '\'' +
                "," + "risk_item:" + '\'' + riskItem + '\'' +
                "," + "sign_type:" + '\'' + "RSA" + '\'' +
                "," + "timestamp:" + '\'' + time + '\'' +
                "," + "url_return:" + '\'' + ApiClient.RetrofitProvider.getBaseUrl() + "llpay/return/" + '\'' +
                "," + "user_id:" + '\'' + getCurrentHBUser()?.userId + '\'' +
                "," + "version:" + '\'' + "1.0" + '\'' +
                "," + "sign:" + '\'' + sign + '\'' +
                "}"
    }

    /**
     * Produces key=value pairs joined by &, with keys in alphabetical order from busi_partner to
     * sign_type. The risk_item JSON and the non-ASCII goods name are inserted without encoding.
     */
    private fun getLianLianUnSignedOrder(time: String): String {
        val riskItem = "{\"frms_ware_category\":\"1008\"," +
                "\"user_info_mercht_userno\":\"${getCurrentHBUser()?.userId}\"," +
                "\"user_info_dt_register\":\"$time\"}"
        return "busi_partner=101001" +
                "&dt_order=$time" +
                "&money_order=${order.price}" +
                "&name_goods=示例商品" +
                "&no_order=muse${order.orderId}" +
                "&notify_url=${ApiClient.RetrofitProvider.getBaseUrl()}llpay/notify/" +
                "&oid_partner=YOUR_LLPAY_OID_PARTNER" +
                "&risk_item=$riskItem" +
                "&sign_type=RSA"
    }
}
