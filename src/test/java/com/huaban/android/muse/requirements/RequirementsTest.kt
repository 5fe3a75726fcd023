/*
 * Robolectric tests that drive the requirements screens against the in-process fake `server`. They
 * cover a designer paging through the list, a buyer shut out of it, a designer signing up from the
 * detail page, and a buyer filling in the submit form with its category and date dialogs. Each
 * test logs in with `loginAs`, builds the screen, then polls with `waitFor` until the asynchronous
 * replies reach the views. It then checks both what is shown and what the server stored or logged.
 * `requirementsTab` and `categoryDialog` build the shared starting screens; `categoryDialog` edits
 * the server's user row before logging in and pressing submit.
 */
package com.huaban.android.muse.requirements

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.webkit.WebView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.huaban.android.muse.R
import com.huaban.android.muse.type
import com.huaban.android.muse.app
import com.huaban.android.muse.next
import com.huaban.android.muse.server
import com.huaban.android.muse.serveConfigWithAChildlessCategory
import com.huaban.android.muse.activities.*
import com.huaban.android.muse.fragments.DiscoverFragment
import com.huaban.android.muse.fragments.RequirementsFragment
import com.huaban.android.muse.fragments.ServiceFragment
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.pullToRefresh
import com.huaban.android.muse.settle
import com.huaban.android.muse.loginAs
import com.huaban.android.muse.snap
import com.huaban.android.muse.waitFor
import com.malinskiy.superrecyclerview.SuperRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import submodules.huaban.common.auth.AccountManager
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RequirementsTest {
    /**
     * Hosts the fragment in a plain `BaseActivity`. `commitNow` attaches it at once, so callers
     * can look up `fragment.view` as soon as this returns.
     */
    private fun requirementsTab(): Pair<Activity, RequirementsFragment> {
        val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val fragment = RequirementsFragment.newInstance()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return host to fragment
    }

    /** Discover's submit button, pressed by the logged-in user. */
    private fun pressSubmitOnDiscover() {
        // Takes the first `DiscoverFragment` of the main activity, then the first
        // `ServiceFragment` among Discover's child fragments. `first()` throws
        // `NoSuchElementException` if either is missing.
        val discover = Robolectric.buildActivity(MainAppActivity::class.java).setup().get()
                .supportFragmentManager.fragments.filterIsInstance<DiscoverFragment>().first()
        val services = discover.childFragmentManager.fragments.filterIsInstance<ServiceFragment>().first()
        services.view!!.findViewById<View>(R.id.mSubmitRequirementBtn).performClick()
    }

    @Test
    fun designerSeesTheSeededRequirementsAndPagesFurther() {
        // The seeded names are captured before the 30 new rows are added. The list comes highest
        // id first (`项目30` leads), so the seeded rows, taken in table order, are expected reversed
        // at its end.
        val seeded = server.table("requirements").map { (it as JsonObject)["name"].asString }.reversed()
        // Thirty rows with ids 101 to 130 fill exactly the first page of 30. The seeded rows then
        // arrive only with the second page: 30 plus 3 makes 33.
        for (i in 1..30) server.table("requirements").add(JsonParser.parseString(
                "{\"requirement_id\": ${100 + i}, \"name\": \"项目$i\", \"owner\": \"甲方\", \"close_entry_at\": 4102444800, \"cover\": []}"))
        loginAs("designer", "design123")
        val (host, fragment) = requirementsTab()
        waitFor { fragment.mResultList.size == 30 }
        assertEquals("项目30", fragment.mResultList.first().name)

        val list = fragment.view!!.findViewById<SuperRecyclerView>(R.id.mRequirementRV)
        // Robolectric does not lay the list out by itself. The list is measured and laid out at
        // 1080×1920, scrolled to the last row, then laid out again so that row is bound and the
        // list asks for the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.recyclerView.scrollToPosition(29)
        list.layout(0, 0, 1080, 1920)
        waitFor { fragment.mResultList.size == 33 }
        // The first page stays and the second follows it.
        assertEquals(seeded, fragment.mResultList.takeLast(3).map { it.name })
        // The adapter shows every loaded row, not just the first page.
        assertEquals(33, fragment.mAdapter.itemCount)
        snap(host, "requirements-list")

        // After the last page, a refresh (its reply comes for the stored user and the fetched one) starts paging again.
        pullToRefresh(list)
        // The refresh replaces the 33 rows with a fresh first page of 30.
        waitFor { fragment.mResultList.size == 30 }
        settle()
        // Going to the top and then to row 29, with a layout after each, brings the list to its
        // end again. Reaching 33 again then shows that paging resumed after the refresh.
        for (position in listOf(0, 29)) {
            list.recyclerView.scrollToPosition(position)
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
        }
        waitFor { fragment.mResultList.size == 33 }
    }

    @Test
    fun buyerSeesTheNotAuthorizedPanel() {
        loginAs("buyer", "buy123")
        val (_, fragment) = requirementsTab()
        val panel = fragment.view!!.findViewById<View>(R.id.mRequirementNotAuthorized)
        // For a buyer, the fragment shows the not-authorized panel and hides the list.
        waitFor { panel.visibility == View.VISIBLE }
        assertEquals(View.GONE, fragment.view!!.findViewById<View>(R.id.mRequirementRV).visibility)
        // The request log shows the list was never even asked for.
        assertEquals(false, server.log.any { it.startsWith("GET /api/v1/requirements") })
    }

    @Test
    fun signingUpForARequirementIsRecordedAndShown() {
        loginAs("designer", "design123")
        val (_, fragment) = requirementsTab()
        waitFor { fragment.mResultList.isNotEmpty() }
        val list = fragment.view!!.findViewById<SuperRecyclerView>(R.id.mRequirementRV)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // The row is found by `requirementId` rather than by a fixed position.
        // `findViewHolderForAdapterPosition` only finds rows bound by the layout just above, and
        // the `!!` throws otherwise.
        val position = fragment.mResultList.indexOfFirst { it.requirementId == 2L }
        list.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // The click only records the intent. The detail activity is built from that intent, and
        // the controller is kept so it can be paused and resumed later.
        val controller = Robolectric.buildActivity(RequirementActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val detail = controller.get()
        waitFor { detail.mRequirement != null }
        val web = shadowOf(detail.findViewById<WebView>(R.id.webview))
        // The web view loads the page for requirement 2 under the API base URL and sends the
        // stored access token as the `access-token` header.
        assertEquals(ApiClient.baseUrl() + "html/requirements/2/", web.lastLoadedUrl)
        assertEquals(AccountManager.getInstance().token.accessToken, web.lastAdditionalHttpHeaders["access-token"])

        detail.findViewById<View>(R.id.signBtn).performClick()
        val sign = next(SignRequirementActivity::class.java)
        sign.type(R.id.priceInput, "800")
        sign.type(R.id.countInput, "2")
        sign.findViewById<View>(R.id.signSubmitBtn).performClick()
        waitFor { sign.isFinishing }
        // `single()` also proves that exactly one entry was stored. The expected values are
        // requirement 2, user 1, price 800.0 and number 2, parsed from the two typed fields.
        val entry = server.table("requirement_entries").single() as JsonObject
        assertEquals(listOf(2L, 1L, 800.0, 2), listOf(entry["requirement_id"].asLong, entry["user_id"].asLong, entry["price"].asDouble, entry["number"].asInt))

        // After a pause and resume, the sign button must come to read `已报名` now that the entry
        // exists.
        controller.pause().resume()
        val button = detail.findViewById<TextView>(R.id.signBtn)
        waitFor { button.text == "已报名" }
        snap(detail, "requirements-detail")
    }

    /** The requirement form of a buyer with a phone, and its category dialog opened. */
    private fun categoryDialog(): Pair<SubmitRequirementActivity, MaterialDialog> {
        // The buyer is user 2. Giving that row a phone before submit is pressed leads to the form,
        // not to `BindPhoneActivity` as in the last test. The cast below throws if the category
        // click opened some other kind of dialog.
        server.find("users", "user_id", 2).addProperty("tel", "13800000002")
        loginAs("buyer", "buy123")
        pressSubmitOnDiscover()
        val form = next(SubmitRequirementActivity::class.java)
        form.findViewById<View>(R.id.categoryContainer).performClick()
        return form to ShadowDialog.getLatestDialog() as MaterialDialog
    }

    @Test
    fun buyerSubmitsARequirementWithTheDeadlineInSeconds() {
        val (form, dialog) = categoryDialog()
        // The child spinner gets its adapter only once the categories are loaded. Confirming
        // before then would not pick `插画 - 绘本`.
        waitFor { dialog.customView!!.findViewById<Spinner>(R.id.childCategorySpinner).adapter != null }
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        assertEquals("插画 - 绘本", form.findViewById<TextView>(R.id.categoryText).text.toString())
        form.findViewById<View>(R.id.timeContainer).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The month argument of `updateDate` is zero-based, so `0` is January and the picked day
        // is 2030-01-15.
        picker.updateDate(2030, 0, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialog's button hands the click on through the main looper.
        ShadowLooper.idleMainLooper()
        form.type(R.id.mSubmitRequirementPrice, "5000")
        form.type(R.id.ownerET, "李买家")
        form.type(R.id.serviceDesc, "一套节日海报")
        form.findViewById<View>(R.id.mSubmitBtn).performClick()

        waitFor { form.isFinishing }
        val stored = server.table("requirements").last() as JsonObject
        // `parse` gives local midnight in milliseconds, and dividing by 1000 gives seconds. The
        // stored deadline must be that midnight in whole seconds.
        assertEquals(SimpleDateFormat("yyyy-MM-dd").parse("2030-1-15").time / 1000, stored["close_entry_at"].asLong)
        assertEquals(listOf("illustration", "sub_picture_book", "5000", "李买家"),
                listOf("category", "sub_category", "price", "owner").map { stored[it].asString })
        // A successful submit finishes the form and opens the success screen.
        val success = next(SuccessActivity::class.java)
        assertEquals("提交成功", success.findViewById<TextView>(R.id.successTitle).text.toString())
        snap(success, "requirements-submitted")
    }

    @Test
    fun aParentWithoutChildrenKeepsNoChildOfTheParentBefore() {
        // The served config gives 界面设计 no children.
        serveConfigWithAChildlessCategory()
        val (form, dialog) = categoryDialog()
        val child = dialog.customView!!.findViewById<Spinner>(R.id.childCategorySpinner)
        // The child spinner first shows `绘本`. Selecting index 2, the third parent, must clear it.
        waitFor { child.selectedItem == "绘本" }
        dialog.customView!!.findViewById<Spinner>(R.id.superCategorySpinner).setSelection(2)
        waitFor { child.selectedItem != "绘本" }
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        // With no child available, confirming leaves the category text at the hint instead of
        // keeping the earlier parent's child.
        assertEquals(form.getString(R.string.requirement_submit_hint_category), form.findViewById<TextView>(R.id.categoryText).text.toString())
    }

    @Test
    fun buyerWithoutAPhoneIsSentToBindOneFirst() {
        loginAs("buyer", "buy123")
        pressSubmitOnDiscover()
        // Without a phone, the submit press opens the phone-binding screen with an explanatory
        // toast. The log shows no requirement was posted.
        next(BindPhoneActivity::class.java)
        assertEquals("您尚未绑定手机号，请绑定常用手机号，方便经纪人和您沟通后续事宜。", ShadowToast.getTextOfLatestToast())
        assertEquals(false, server.log.any { it.startsWith("POST /api/v1/requirements") })
    }
}
