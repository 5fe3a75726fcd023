/*
 * Robolectric tests for publishing a new service and editing an existing one, checked through the
 * stub server's `services` and `files` tables, its request log and toasts. Before each test the
 * designer logs in, storage write permission is granted, and user 1 is loaded into Realm, where
 * the category picker reads from. `answerPicker` stands in for the system image picker: it writes
 * a real PNG and serves a cursor for a content URI. `openEditForm` seeds a service and opens its
 * form through the owner's menu on the detail screen.
 */
package com.huaban.android.muse.publish

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.database.CursorIndexOutOfBoundsException
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.huaban.android.muse.R
import com.huaban.android.muse.server
import com.huaban.android.muse.serveConfigWithAChildlessCategory
import com.huaban.android.muse.activities.PublishServiceActivity
import com.huaban.android.muse.activities.ServiceDescActivity
import com.huaban.android.muse.activities.ServiceDetailActivity
import com.huaban.android.muse.extensions.currentRealm
import com.huaban.android.muse.extensions.fetchUser
import com.huaban.android.muse.extensions.userWithId
import com.huaban.android.muse.loginAs
import com.huaban.android.muse.snap
import com.huaban.android.muse.waitFor
import com.malinskiy.superrecyclerview.SuperRecyclerView
import me.gujun.android.taggroup.TagGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PublishServiceTest {
    @Before
    fun designer() {
        loginAs("designer", "design123")
        // Granted up front, so the screens find storage write access already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The category picker reads the designer's categories from the user the app keeps in Realm.
        currentRealm().fetchUser(1) {}
        // `fetchUser` is given an empty callback, and the wait is on Realm itself holding user 1.
        waitFor { currentRealm().userWithId(1) != null }
    }

    /** Answers the system picker the screen started with an image file made here; column -1: a provider without the file path. */
    private fun answerPicker(activity: Activity, column: Int = 0) {
        // The latest activity started for a result must be the pick action.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // A real 4×3 PNG on disk, so reading and uploading the picked image works on actual image
        // bytes.
        val file = File.createTempFile("picked", ".png").apply { ImageIO.write(BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", this) }
        val uri = Uri.parse("content://publish.test/${file.name}")
        // For any column name the cursor reports `column`. Only index 0 yields the file path; any
        // other index throws, as a provider without that column would.
        shadowOf(activity.contentResolver).setCursor(uri, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getColumnIndex(columnName: String) = column
            override fun getString(columnIndex: Int) = if (columnIndex == 0) file.path else throw CursorIndexOutOfBoundsException(columnIndex, 1)
            override fun close() {}
        })
        // The result goes back as the answer to the pick intent, carrying the content URI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * Fails with a ClassCastException if the latest dialog is not a MaterialDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    private fun services() = server.table("services").map { it.asJsonObject }

    @Test
    fun publishWithCoverAndTwoPartDescription() {
        val publish = Robolectric.buildActivity(PublishServiceActivity::class.java).setup().get()
        publish.findViewById<View>(R.id.coverAddImage).performClick()
        answerPicker(publish)
        waitFor { publish.findViewById<View>(R.id.coverAddImage).visibility == View.GONE }
        // The upload's progress showed, and closed once the upload ended.
        val uploading = ShadowDialog.getShownDialogs().single { (it as MaterialDialog).titleView.text == publish.getString(R.string.common_uploading) }
        assertFalse(uploading.isShowing)
        // The cover is the first upload, so the first file row holds its key.
        val coverKey = server.table("files")[0].asJsonObject["key"].asString

        publish.findViewById<EditText>(R.id.serviceNameET).setText("森林绘本")
        publish.findViewById<View>(R.id.areaContainer).performClick()
        // Runs the posted work so the area dialog is ready before its positive button is tapped.
        ShadowLooper.idleMainLooper()
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick()
        // Accepting without changing anything selects "插画 - 绘本", stored below as `illustration` /
        // `sub_picture_book`.
        assertEquals("插画 - 绘本", publish.findViewById<TextView>(R.id.areaText).text.toString())
        publish.findViewById<TagGroup>(R.id.tagET).setTags("绘本")
        publish.findViewById<EditText>(R.id.circleET).setText("7")
        publish.findViewById<EditText>(R.id.priceET).setText("500")
        publish.findViewById<EditText>(R.id.unitET).setText("本")

        // The description: a text, then an image below it; Done hands the list back.
        publish.findViewById<View>(R.id.serviceDescContainer).performClick()
        // The intent is kept so the description's result can later be delivered against it.
        val descStart = shadowOf(publish).nextStartedActivityForResult.intent
        // Robolectric only records the start, so the description screen is built by hand from that
        // intent.
        val desc = Robolectric.buildActivity(ServiceDescActivity::class.java, descStart).setup().get()
        desc.findViewById<View>(R.id.mServiceDescInsertText).performClick()
        latestDialog().inputEditText!!.setText("手绘，七天交稿")
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick()
        val list = desc.findViewById<SuperRecyclerView>(R.id.mDescListRV).recyclerView
        ShadowLooper.idleMainLooper()
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.mServiceDescInsertImageBottom).performClick()
        answerPicker(desc)
        // Done closes the screen once the uploaded image stands in the list.
        val menu = (desc.findViewById<LinearLayout>(R.id.mDescListRootView).getChildAt(0) as Toolbar).menu
        // Done is tapped on every poll until the screen finishes, because it closes only once the
        // upload is in the list.
        waitFor { menu.performIdentifierAction(R.id.action_done, 0); desc.isFinishing }
        assertEquals(2, list.adapter!!.itemCount)
        // Hands the description screen's result code and intent back to the publish form by hand.
        shadowOf(publish).receiveResult(descStart, shadowOf(desc).resultCode, shadowOf(desc).resultIntent)

        // Lets posted work due within 200 ms run before the screenshot.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS)
        snap(publish, "publish-form")
        publish.findViewById<View>(R.id.submitBtn).performClick()
        waitFor { publish.isFinishing }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
        val saved = services().single { it["name"].asString == "森林绘本" }
        assertEquals(1, saved["user_id"].asInt)
        assertEquals(coverKey, saved["cover"].asJsonArray[0].asJsonObject["key"].asString)
        assertEquals("illustration", saved["category"].asString)
        assertEquals("sub_picture_book", saved["sub_category"].asString)
        val parts = saved["desc"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("text", "image"), parts.map { it["type"].asString })
        assertEquals("手绘，七天交稿", parts[0]["text"].asString)
        // The description image is the second upload, after the cover.
        assertEquals(server.table("files")[1].asJsonObject["key"], parts[1]["image"].asJsonObject["key"])

        val detail = Robolectric.buildActivity(ServiceDetailActivity::class.java, shadowOf(publish).nextStartedActivity).setup().get()
        // The detail started after publishing must fetch the new service by its id from the v2
        // API.
        waitFor { server.log.any { it.startsWith("GET /api/v2/services/" + saved["service_id"].asString) } }
        assertEquals("森林绘本", detail.findViewById<TextView>(R.id.textViewTitle).text.toString())
        snap(detail, "publish-detail")
    }

    @Test
    fun anImageFromAProviderWithoutItsPathUploadsNothing() {
        val publish = Robolectric.buildActivity(PublishServiceActivity::class.java).setup().get()
        publish.findViewById<View>(R.id.coverAddImage).performClick()
        // With column -1 the path lookup throws, so no file is uploaded and the cover stays unset.
        answerPicker(publish, column = -1)
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, publish.findViewById<View>(R.id.coverAddImage).visibility)
        assertEquals(0, server.table("files").size())
    }

    /** The owner's service detail, with the owner's menu: its edit item opens the filled form. */
    private fun openEditForm(): Pair<ServiceDetailActivity, PublishServiceActivity> {
        val service = JsonParser.parseString("""{"service_id": "900", "user_id": 1, "name": "品牌标志", "category": "brand",
            "sub_category": "sub_logo", "price": 300.0, "unit": "个", "complete_in": {"number": 5, "unit": "day"},
            "cover": [{"key": "c-900", "bucket": "muse"}], "desc": [{"type": "text", "text": "三稿"}]}""") as JsonObject
        // Added to the table so the detail, the update and the later fetch all find it.
        server.table("services").add(service)
        val detail = Robolectric.buildActivity(ServiceDetailActivity::class.java,
                Intent().putExtra(ServiceDetailActivity.KEY_SERVICE, service.toString())).setup().get()
        (detail.findViewById<LinearLayout>(R.id.linearContainer).getChildAt(0) as Toolbar).menu.performIdentifierAction(R.id.action_edit, 0)
        // Built from the intent the edit item started.
        val form = Robolectric.buildActivity(PublishServiceActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        // Edit mode shows the category by name, as submit reads it back.
        assertEquals("品牌设计 - 标志", form.findViewById<TextView>(R.id.areaText).text.toString())
        return detail to form
    }

    @Test
    fun editPriceUpdatesServiceAndDetail() {
        val (detail, form) = openEditForm()
        form.findViewById<EditText>(R.id.priceET).setText("888")
        form.findViewById<View>(R.id.submitBtn).performClick()
        waitFor { form.isFinishing }
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast())
        val saved = services().single { it["service_id"].asString == "900" }
        // Only the price changes; the name stays as it was.
        assertEquals(888.0, saved["price"].asDouble, 0.0)
        assertEquals("品牌标志", saved["name"].asString)
        // The detail hears ServiceChangedEvent and shows the server's copy again.
        waitFor { detail.findViewById<TextView>(R.id.textViewPrice).text.contains("888") }
    }

    @Test
    fun emptyNameOrPriceKeepsFormOpen() {
        val (_, form) = openEditForm()
        // Each case clears one field, submits, checks its toast, then restores the text so the
        // next case fails only on its own field.
        for ((field, message) in listOf(R.id.serviceNameET to "服务名称不能为空", R.id.priceET to "价格不能为空")) {
            val text = form.findViewById<EditText>(field).text.toString()
            form.findViewById<EditText>(field).setText("")
            form.findViewById<View>(R.id.submitBtn).performClick()
            ShadowLooper.idleMainLooper()
            assertEquals(message, ShadowToast.getTextOfLatestToast())
            form.findViewById<EditText>(field).setText(text)
        }
        // Neither case finished the form or sent a PUT.
        assertFalse(form.isFinishing)
        assertFalse(server.log.any { it.startsWith("PUT ") })
    }

    @Test
    fun anAreaWithoutSubAreasKeepsNoSubAreaOfTheAreaBefore() {
        // The served config gives 界面设计 no sub areas.
        serveConfigWithAChildlessCategory()
        val (_, form) = openEditForm()
        form.findViewById<View>(R.id.areaContainer).performClick()
        val child = latestDialog().customView!!.findViewById<Spinner>(R.id.childCategorySpinner)
        // Waits for the child spinner to fill before changing the top-level area.
        waitFor { child.selectedItem == "绘本" }
        // Selects the third top-level area.
        latestDialog().customView!!.findViewById<Spinner>(R.id.superCategorySpinner).setSelection(2)
        // The sub-area list has changed away from "绘本".
        waitFor { child.selectedItem != "绘本" }
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick()
        // Accepting leaves the label as "品牌设计 - 标志" instead of pairing the new area with a stale
        // sub-area.
        assertEquals("品牌设计 - 标志", form.findViewById<TextView>(R.id.areaText).text.toString())
    }
}
