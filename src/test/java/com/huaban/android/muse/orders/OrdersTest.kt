/*
 * Robolectric tests that drive the app's order screens against the in-process stub `server`:
 * buying a service, editing an order, confirming its price, redrawing on a `WorkflowUpdateEvent`,
 * paying through `PayTask`, and posting messages and attachments. Each test first seeds or changes
 * server tables and logs in with `loginAs`. It then builds activities directly or takes the next
 * started one with `next`, and drives their views. Finally it checks toasts, view text, and the
 * server's tables and request log. `subscriberFailures` collects exceptions thrown inside EventBus
 * subscribers, which EventBus would otherwise only log. The `@After` hook resets the Alipay result
 * so one payment test cannot leak its outcome into the next.
 */
package com.huaban.android.muse.orders

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.huaban.android.muse.R
import com.huaban.android.muse.app
import com.huaban.android.muse.next
import com.huaban.android.muse.server
import com.huaban.android.muse.activities.*
import com.huaban.android.muse.extensions.formatPrice
import com.huaban.android.muse.fragments.PurchaseFirstFragment
import com.huaban.android.muse.fragments.PurchaseSecondFragment
import com.huaban.android.muse.fragments.PurchaseThirdFragment
import com.huaban.android.muse.fragments.WorkflowFragment
import com.huaban.android.muse.fragments.WorkflowOperationFragment
import com.huaban.android.muse.fragments.WorkspaceFragment
import com.huaban.android.muse.loginAs
import com.huaban.android.muse.models.api.Order
import com.huaban.android.muse.models.api.jsonToOrder
import com.huaban.android.muse.models.api.toJsonString
import com.huaban.android.muse.rebuildView
import com.huaban.android.muse.settle
import com.huaban.android.muse.snap
import com.huaban.android.muse.type
import com.huaban.android.muse.ui.StepperBar
import com.huaban.android.muse.utils.event.StepperChangedEvent
import com.huaban.android.muse.utils.event.WorkflowUpdateEvent
import com.huaban.android.muse.waitFor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.SubscriberExceptionEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import submodules.huaban.common.auth.AccountManager

/**
 * Uses Robolectric's native graphics mode, so views are measured and drawn with real rendering
 * rather than stubbed out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OrdersTest {
    /**
     * Looks the row up by `order_id` with the id parsed to a Long. A non-numeric id throws
     * `NumberFormatException`, and a missing row fails the test through `!!`. Tests change the
     * returned object before the app reads the order.
     */
    private fun order(id: String) = server.find("orders", "order_id", id.toLong())!!

    /**
     * Collects the text of this view and every descendant, depth first. Buttons and EditTexts
     * count because they are TextViews. For example, a LinearLayout holding TextView "a" and a
     * FrameLayout with Button "b" gives ["a", "b"]. Tests use it to ask whether a string shows
     * anywhere on a screen.
     */
    private fun View.texts(): List<String> = (if (this is TextView) listOf(text.toString()) else listOf()) +
            (if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() } else listOf())

    /**
     * Fires the toolbar's done item as a tap would. The Boolean saying whether it was handled is
     * ignored by every caller.
     */
    private fun clickDone(activity: Activity) = activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_done, 0)

    /** The workflow page of an order's screen, once its list and actions are shown. */
    private fun workflow(id: String): WorkflowFragment {
        // The intent carries an Order holding only its id, so everything else the screen shows has
        // to come from the server's copy of the order.
        val activity = Robolectric.buildActivity(WorkflowActivity::class.java, Intent()
                .putExtra(WorkflowActivity.EXTRA_ORDER, Order(orderId = id).toJsonString())).setup().get()
        // The activity hosts more than one page, and the first `WorkflowFragment` is taken.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<WorkflowFragment>().first()
        // Waits for both the action buttons and the list. Elvis binds tighter than `>`, so a null
        // adapter counts as 0, and the list must hold at least two items.
        waitFor { fragment.view!!.findViewById<View>(R.id.workBtn1) != null && fragment.mAdapter?.itemCount ?: 0 > 1 }
        return fragment
    }

    /** The in-progress tab of the workspace, as the logged-in user sees it. */
    private fun inProgress(name: String) {
        // A bare host activity: the fragment under test is swapped in below.
        val host = Robolectric.buildActivity(WaitingOrdersActivity::class.java).setup().get()
        // `commitNow` attaches the fragment synchronously, so its view exists before the wait
        // starts.
        host.supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, WorkspaceFragment.newInstance()).commitNow()
        // The title typed by the purchase test is the marker, so this helper only works after that
        // order has been placed.
        waitFor { host.window.decorView.texts().contains("绘本周年纪念") }
        snap(host, name)
    }

    /**
     * Puts `PayTask`'s result back to "6001" after every test, so a test that sets "9000" cannot
     * carry a successful payment into the next one.
     */
    @After
    fun unpaid() = PayTask.setResultStatus("6001")

    @Test
    fun buyerBuysServiceAndTheOrderIsInProgressForBothParties() {
        loginAs("buyer", "buy123")
        // Opens the detail of the first service in the server's table.
        val detail = Robolectric.buildActivity(ServiceDetailActivity::class.java, Intent()
                .putExtra(ServiceDetailActivity.KEY_SERVICE, server.table("services")[0].toString())).setup().get()
        detail.findViewById<View>(R.id.buttonBuy).performClick()
        val buy = next(OrderPurchaseActivity::class.java)
        waitFor { buy.findViewById<View>(R.id.textViewTotalPrice) != null }
        // Two of the service (800 each), one cover (1200) and the urgent option (500).
        buy.findViewById<StepperBar>(R.id.stepperOrder).findViewById<View>(R.id.buttonIncrease).performClick()
        buy.findViewById<StepperBar>(R.id.purchaseItemStepper).findViewById<View>(R.id.buttonIncrease).performClick()
        buy.findViewById<View>(R.id.extraContainer).performClick()
        // 2 × 800 + 1200 + 500 = 3300. The expected text goes through `formatPrice`, so the check
        // does not depend on how prices are formatted.
        assertEquals(3300.0.formatPrice(), buy.findViewById<TextView>(R.id.textViewTotalPrice).text.toString())
        snap(buy, "orders-purchase")
        // The first done moves the purchase screen on to the step with the title and description
        // fields. The second done, after they are filled, submits the order.
        clickDone(buy)
        waitFor { buy.findViewById<View>(R.id.editTextTitle) != null }
        buy.findViewById<EditText>(R.id.editTextTitle).setText("绘本周年纪念")
        buy.findViewById<EditText>(R.id.editTextDesc).setText("二十页，暖色调")
        clickDone(buy)
        waitFor { buy.window.decorView.texts().contains("订单已提交，等待设计师确认") }
        // The placed order is taken as the last row of the table.
        val placed = server.table("orders").map { it as JsonObject }.last()
        assertEquals(3300.0, placed["price"].asDouble, 0.0)
        assertEquals(15, placed["status"].asInt)
        // User 2 is the buyer account and user 1 is the designer who sells the service.
        assertEquals(2L, placed["buyer_id"].asLong)
        assertEquals(1L, placed["seller_id"].asLong)
        // The same order must appear in the in-progress tab for the buyer and then, after
        // switching accounts, for the seller.
        inProgress("orders-bought")
        loginAs("designer", "design123")
        inProgress("orders-sold")
    }

    @Test
    fun buyerEditsAnOrderPlacedBeforeItsServiceGainedAnExtra() {
        // Order 1001 holds no sub-services; its service (2) has since been given one.
        server.table("services").map { it as JsonObject }.first { it["service_id"].asString == "2" }["extra"].asJsonObject["sub_services"]
                .asJsonArray.add(JsonParser.parseString("{\"name\": \"印刷文件\", \"desc\": \"\", \"price\": 100.0, \"number\": 0}"))
        loginAs("buyer", "buy123")
        val actions = workflow("1001").view!!
        // The button is found by its label rather than by slot.
        listOf(R.id.workBtn1, R.id.workBtn2, R.id.workBtn3).map { actions.findViewById<Button>(it) }.first { it.text.toString() == "修改订单" }.performClick()
        val edit = next(OrderPurchaseActivity::class.java)
        waitFor { edit.findViewById<View>(R.id.textViewTotalPrice) != null }
        // The stepper for the added sub-service starts at 0, taken from the order rather than the
        // service, so it adds nothing to the 600 total.
        assertEquals(0, edit.findViewById<StepperBar>(R.id.purchaseItemStepper).currentAmount())
        assertEquals(600.0.formatPrice(), edit.findViewById<TextView>(R.id.textViewTotalPrice).text.toString())
    }

    @Test
    fun orderDetailRedrawnOnAWorkflowUpdateShowsEachPartOnce() {
        // Two reference files on the order give two children in the reference container.
        order("1001")["extra"].asJsonObject.add("files", JsonParser.parseString(
                "[{\"key\": \"ref1\", \"bucket\": \"muse\", \"type\": \"image/png\"}, {\"key\": \"ref2\", \"bucket\": \"muse\", \"type\": \"image/png\"}]"))
        loginAs("buyer", "buy123")
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, Intent()
                .putExtra(OrderDetailActivity.kOrderDetail, Order(orderId = "1001").toJsonString())).setup().get()
        val references = detail.findViewById<ViewGroup>(R.id.orderReferenceContainer)
        waitFor { references.childCount == 2 }
        // The order changes on the server, and a workflow update redraws it.
        order("1001").addProperty("name", "开业海报（竖版）")
        EventBus.getDefault().post(WorkflowUpdateEvent("1001"))
        // Seeing the new name proves the redraw happened. The counts after it then check that the
        // redraw replaced the references and the operation panel instead of adding to them.
        waitFor { detail.findViewById<TextView>(R.id.textViewOrderName).text.toString() == "开业海报（竖版）" }
        assertEquals(2, references.childCount)
        assertEquals(1, detail.supportFragmentManager.fragments.filterIsInstance<WorkflowOperationFragment>().size)
        snap(detail, "orders-detail")
    }

    @Test
    fun sellerConfirmsThePriceAndTheBuyersActionsChange() {
        loginAs("designer", "design123")
        val seller = workflow("1001")
        // A snapshot of the workflow pages, taken before the status changes.
        val pages = seller.activity!!.supportFragmentManager.fragments.toList()
        waitFor { pages.all { it.childFragmentManager.fragments.isNotEmpty() } }
        // `single()` fails if a page already holds more than one panel. The captured panels are
        // the ones that must later be replaced.
        val panels = pages.map { it.childFragmentManager.fragments.single() }
        assertEquals("确认订单", seller.view!!.findViewById<Button>(R.id.workBtn2).text.toString())
        seller.view!!.findViewById<Button>(R.id.workBtn2).performClick()
        val confirm = next(ConfirmPriceActivity::class.java)
        confirm.findViewById<EditText>(R.id.textFieldPrice).setText("900")
        confirm.findViewById<View>(R.id.buttonConfirmPrice).performClick()
        // Confirming moves the order from status 15 to 25 and stores the new price of 900.
        waitFor { order("1001")["status"].asInt == 25 }
        assertEquals(900.0, order("1001")["price"].asDouble, 0.0)
        // Each page's panel for the new status takes the place of the one before.
        waitFor { pages.zip(panels).all { (page, panel) -> page.childFragmentManager.fragments.any { it !== panel } } }
        // Exactly one child per page: the old panel is removed, not left stacked under the new
        // one.
        assertEquals(listOf(1, 1), pages.map { it.childFragmentManager.fragments.size })
        loginAs("buyer", "buy123")
        // The same order seen by the buyer now offers "付款" in the third slot and "关闭订单" in the
        // second.
        val buyer = workflow("1001").view!!
        assertEquals("付款", buyer.findViewById<Button>(R.id.workBtn3).text.toString())
        assertEquals("关闭订单", buyer.findViewById<Button>(R.id.workBtn2).text.toString())
    }

    /**
     * Counts logged requests whose path starts with the order's URL, recounted on every read. A
     * prefix match also counts longer paths that start the same way.
     */
    private val orderGets get() = server.log.count { it.startsWith("GET /api/v1/orders/1001") }

    /** What the app's event subscribers throw from here on: EventBus only logs it. */
    private fun subscriberFailures() = mutableListOf<Throwable>().also { list ->
        EventBus.getDefault().register(object {
            // The anonymous subscriber appends to the list this function returns, so failures
            // posted after the call still show up in it. The registration is not undone here.
            @Subscribe fun failed(event: SubscriberExceptionEvent) { list.add(event.throwable) }
        })
    }

    @Test
    fun theOperationPanelFollowsTheOrderAfterAnUpdate() {
        loginAs("designer", "design123")
        val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        // The panel is given a full Order (status 15, seller 1, the designer logged in above)
        // instead of fetching one.
        val panel = WorkflowOperationFragment.newInstance(null, Order(orderId = "1001", status = 15, sellerId = 1))
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, panel).commitNow()
        // The button views are captured once, and later checks read these same instances.
        val buttons = listOf(R.id.workBtn1, R.id.workBtn2, R.id.workBtn3).map { panel.view!!.findViewById<Button>(it) }
        assertEquals(listOf("关闭订单", "确认订单", "修改价格"), buttons.map { it.text.toString() })
        // Awaiting payment, the seller has nothing to do: no button of the status before stays.
        order("1001").addProperty("status", 25)
        EventBus.getDefault().post(WorkflowUpdateEvent("1001"))
        waitFor { buttons.none { it.visibility == View.VISIBLE } }
        // A gateway error instead of the order leaves the panel as it is.
        server.gateway["/api/v1/orders/1001"] = 502
        EventBus.getDefault().post(WorkflowUpdateEvent("1001"))
        // Two GETs in total, one per posted update. The panel built from a ready Order made none.
        waitFor { orderGets == 2 }
        // The test ends with no assertion after `settle()`, so it passes as long as handling the
        // 502 throws nothing.
        settle()
    }

    @Test
    fun anUpdateWhileTheWorkflowPagesHaveNoViewsIsTakenWhenTheyComeBack() {
        loginAs("designer", "design123")
        val activity = workflow("1001").activity!!
        val pages = activity.supportFragmentManager.fragments.toList()
        // Fetches are counted from here, so requests made while the screen loaded are excluded.
        val before = orderGets
        val failures = subscriberFailures()
        // Both pages' views are destroyed while the fragments and their panels live on, as on the back stack.
        pages.forEach { activity.supportFragmentManager.beginTransaction().detach(it).commitNow() }
        EventBus.getDefault().post(WorkflowUpdateEvent("1001"))
        // The one update leads to three further GETs of the order, made while the pages have no
        // views.
        waitFor { orderGets == before + 3 }
        settle()
        // Reattaching builds new views, and the first page must show the state fetched while it
        // had none.
        pages.forEach { activity.supportFragmentManager.beginTransaction().attach(it).commitNow() }
        waitFor { pages[0].view!!.findViewById<Button>(R.id.workBtn2)?.text == "确认订单" }
        // No subscriber threw while the views were gone.
        assertEquals(listOf<Throwable>(), failures)
    }

    @Test
    fun aNewOrderWithoutWorkflowShowsItsActionsAndAFailedOneSaysSo() {
        // An order just placed: its workflow and checkpoints are still empty.
        server.table("orders").add(order("1001").deepCopy().apply { addProperty("order_id", "1004") })
        loginAs("buyer", "buy123")
        val activity = Robolectric.buildActivity(WorkflowActivity::class.java, Intent()
                .putExtra(WorkflowActivity.EXTRA_ORDER, order("1004").toString())).setup().get()
        val pages = activity.supportFragmentManager.fragments.toList()
        // Every page, not just the first, must show "修改订单" in its third slot.
        waitFor { pages.all { it.view!!.findViewById<Button>(R.id.workBtn3)?.text == "修改订单" } }
        snap(activity, "orders-workflow-new")

        // A second screen for an order that cannot be fetched must report it with the "获取订单信息失败"
        // toast.
        server.gateway["/api/v1/orders/1001"] = 502
        Robolectric.buildActivity(WorkflowActivity::class.java, Intent()
                .putExtra(WorkflowActivity.EXTRA_ORDER, Order(orderId = "1001").toJsonString())).setup()
        waitFor { ShadowToast.getTextOfLatestToast() == "获取订单信息失败" }
    }

    @Test
    fun confirmingWithoutACompletionPeriodAsksForOne() {
        loginAs("designer", "design123")
        // Opened without an order, so there is no period to fill in.
        val confirm = Robolectric.buildActivity(ConfirmPriceActivity::class.java).setup().get()
        confirm.type(R.id.textFieldPrice, "900")
        confirm.findViewById<View>(R.id.buttonConfirmPrice).performClick()
        // The price alone is refused: the toast shows and the screen stays open.
        assertEquals("项目周期不能为空", ShadowToast.getTextOfLatestToast())
        assertFalse(confirm.isFinishing)
        confirm.type(R.id.textFieldDuration, "5")
        confirm.findViewById<View>(R.id.buttonConfirmPrice).performClick()
        // Checked right after the click with no wait, so the screen must start finishing within
        // the click itself.
        assertTrue(confirm.isFinishing)
    }

    @Test
    fun buyerEditsAnOrderAndItsFileStaysOnceThoughTheStepsViewsAreRebuilt() {
        order("1001")["extra"].asJsonObject.add("files", JsonParser.parseString("""[{"key": "f-1001", "bucket": "muse"}]"""))
        loginAs("buyer", "buy123")
        // For the buyer, the third slot on this order holds "修改订单", which opens the purchase
        // screen in edit mode.
        workflow("1001").view!!.findViewById<Button>(R.id.workBtn3).performClick()
        val edit = next(OrderPurchaseActivity::class.java)
        val failures = subscriberFailures()
        // A stepper moves while the first step's view is gone.
        val first = edit.supportFragmentManager.fragments.filterIsInstance<PurchaseFirstFragment>().single()
        // Detaching destroys the first step's view but keeps the fragment, so the stepper event
        // arrives while it has no view.
        edit.supportFragmentManager.beginTransaction().detach(first).commitNow()
        EventBus.getDefault().post(StepperChangedEvent(1))
        edit.supportFragmentManager.beginTransaction().attach(first).commitNow()
        clickDone(edit)
        waitFor { edit.supportFragmentManager.fragments.any { it is PurchaseSecondFragment } }
        // The second step's view is rebuilt a second time on purpose, to check that the rebuild
        // does not add the file again.
        edit.supportFragmentManager.fragments.filterIsInstance<PurchaseSecondFragment>().single().rebuildView()
        // The order's file shows once, before the add button.
        val row = edit.findViewById<LinearLayout>(R.id.horizontalContainer)
        // The file's view has no id and the add button follows it. Exactly two children means the
        // file shows once, despite the rebuild.
        assertEquals(listOf(View.NO_ID, R.id.imageAddPic), (0 until row.childCount).map { row.getChildAt(it).id })
        clickDone(edit)
        waitFor { edit.supportFragmentManager.fragments.any { it is PurchaseThirdFragment } }
        // After the next step, the server still holds the single file `f-1001`, not a duplicate.
        assertEquals(listOf("f-1001"), order("1001")["extra"].asJsonObject["files"].asJsonArray.map { it.asJsonObject["key"].asString })
        assertEquals(listOf<Throwable>(), failures)
    }

    /** The buyer (with a bound phone) taps pay on an order awaiting payment. */
    private fun pay(): PayActivity {
        // User 2, the buyer, gets a phone number before logging in.
        server.find("users", "user_id", 2)!!.addProperty("tel", "13800000002")
        loginAs("buyer", "buy123")
        // Order 1002 is the one awaiting payment, so the third button is pay.
        val workflow = workflow("1002")
        workflow.view!!.findViewById<Button>(R.id.workBtn3).performClick()
        val pay = next(PayActivity::class.java)
        pay.findViewById<View>(R.id.payButton).performClick()
        return pay
    }

    @Test
    fun anUnpaidPaymentShowsTheFailureAndLeavesTheOrderUnpaid() {
        pay()
        waitFor { ShadowToast.getTextOfLatestToast() == "支付失败" }
        // The sign request still reached the server, so the failure comes from the payment result
        // and not from the server.
        assertTrue(server.log.any { it.startsWith("POST /api/v1/alipay/sign") })
        // The order keeps status 25 after a failed payment.
        assertEquals(25, order("1002")["status"].asInt)
    }

    @Test
    fun aPaidPaymentReachesTheSuccessScreenWithTheWayBackToTheWorkflow() {
        // Set before paying. The `@After` hook resets it.
        PayTask.setResultStatus("9000")
        pay()
        val success = next(SuccessActivity::class.java)
        snap(success, "orders-paid")
        success.findViewById<View>(R.id.backBtn).performClick()
        // Robolectric only records started activities, so the back button's target is read from
        // the shadow.
        val back = shadowOf(success).nextStartedActivity
        assertEquals(WorkflowActivity::class.java.name, back.component!!.className)
        // The extra is order JSON whose id must be 1002, the order just paid.
        assertEquals("1002", back.getStringExtra(WorkflowActivity.EXTRA_ORDER).jsonToOrder().orderId)
    }

    @Test
    fun payAfterSigningOutLeavesNoProgressShowing() {
        loginAs("buyer", "buy123")
        val workflow = workflow("1002")
        // The session ends after the workflow has loaded but before pay is tapped.
        AccountManager.getInstance().logout()
        workflow.view!!.findViewById<Button>(R.id.workBtn3).performClick()
        // Reads the most recent dialog shown in this test, which must be closed again by the time
        // the click returns.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aPostedMessageShowsInTheWorkflow() {
        loginAs("buyer", "buy123")
        val workflow = workflow("1001")
        val view = workflow.view!!
        view.findViewById<EditText>(R.id.editText).setText("请用暖色调")
        view.findViewById<View>(R.id.sendText).performClick()
        // The draft is cleared once the stub server has taken the message.
        waitFor { view.findViewById<EditText>(R.id.editText).text.isEmpty() && view.texts().contains("请用暖色调") }
        // `message` must be an object. `?.asString` lets rows whose message has no `text`, such as
        // file messages, simply not match.
        assertTrue(server.table("workflows").any { (it as JsonObject)["message"].asJsonObject["text"]?.asString == "请用暖色调" })
        snap(workflow.activity!!, "orders-workflow")
    }

    @Test
    fun aWorkflowAttachmentDownloadsTheOriginalFile() {
        // A file message from user 1 to user 2 on order 1001, named "需求.pdf".
        server.table("workflows").add(JsonParser.parseString("{\"workflow_id\": 11, \"order_id\": \"1001\", \"from_id\": 1, \"to_id\": 2, " +
                "\"created_at\": 1500100100, \"message\": {\"file\": {\"key\": \"brief1\", \"bucket\": \"muse\", \"type\": \"application/pdf\"}, \"filename\": \"需求.pdf\"}}"))
        loginAs("buyer", "buy123")
        val list = workflow("1001").view!!.findViewById<RecyclerView>(R.id.mWorkflowRV)
        // `measure(0, 0)` passes unspecified specs, and the 20000 px layout is tall enough that
        // every row gets a view holder. Rows not laid out return null and fail at `!!`.
        list.measure(0, 0); list.layout(0, 0, 1080, 20000)
        // Positions are read from 1, and the first row with that file name is taken.
        val row = (1 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
                .first { it.findViewById<TextView>(R.id.fileName).text.toString() == "需求.pdf" }
        row.findViewById<View>(R.id.fileDownload).performClick()
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // The newest request is at index `requestCount - 1`.
        val uri = shadowOf(downloads.getRequest(downloads.requestCount - 1L)).uri.toString()
        // The URI must end with the file's key, "brief1". The URI itself is the failure message.
        assertTrue(uri, uri.endsWith("/brief1"))
    }
}
