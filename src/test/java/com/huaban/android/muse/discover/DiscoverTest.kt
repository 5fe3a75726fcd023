/*
 * Robolectric UI tests of discovery: the recommended feed, keyword search with its history,
 * category and filter searches, the service detail and its image viewer, collecting, and deleting
 * a service. Each test builds activities directly, drives their views by clicks, setText and menu
 * actions, and hands an activity's result back to its caller by hand, since no real task stack
 * runs. What the screens list is compared with the stub server's services table, which some tests
 * edit in place before the app asks for it. snap saves a screenshot of each checked screen under
 * target/screens.
 */
package com.huaban.android.muse.discover

import android.app.Activity
import android.app.QueuedWork
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.huaban.android.muse.R
import com.huaban.android.muse.next
import com.huaban.android.muse.nextIntent
import com.huaban.android.muse.server
import com.huaban.android.muse.activities.*
import com.huaban.android.muse.adapters.ServiceDetailAdapter
import com.huaban.android.muse.adapters.ViewPagerAdapter
import com.huaban.android.muse.fragments.CollectionsFragment
import com.huaban.android.muse.fragments.DiscoverFragment
import com.huaban.android.muse.fragments.ServiceFragment
import com.huaban.android.muse.loginAs
import com.huaban.android.muse.app
import com.huaban.android.muse.models.SearchModelStatic
import com.huaban.android.muse.models.api.ServiceDesc
import com.huaban.android.muse.models.api.toService
import com.huaban.android.muse.snap
import com.huaban.android.muse.waitFor
import com.android.internal.util.XmlUtils
import com.malinskiy.superrecyclerview.SuperRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DiscoverTest {
    /**
     * setup() runs the activity through create, start and resume; first() throws if
     * MainAppActivity adds no DiscoverFragment.
     */
    private fun discover(): DiscoverFragment = Robolectric.buildActivity(MainAppActivity::class.java).setup().get()
            .supportFragmentManager.fragments.filterIsInstance<DiscoverFragment>().first()

    /**
     * The cast is needed because the support fragment manager lives on FragmentActivity, not on
     * Activity.
     */
    private fun Activity.services() = (this as android.support.v4.app.FragmentActivity).supportFragmentManager.fragments
            .filterIsInstance<ServiceFragment>().first()

    private fun names(fragment: ServiceFragment): List<String> {
        // Waits for a non-empty list, so a search expected to find nothing would time out here
        // rather than return an empty list.
        waitFor { fragment.mResultList.isNotEmpty() }
        return fragment.mResultList.map { it.name }
    }

    /**
     * The rows are the server's own objects: tests change them in place and expect the next
     * responses to carry the change.
     */
    private fun stored(filter: (JsonObject) -> Boolean = { true }) = server.table("services").map { it as JsonObject }.filter(filter)

    /**
     * Runs the menu item's action as a tap on it would.
     */
    private fun clickMenu(toolbar: Toolbar, id: Int) = toolbar.menu.performIdentifierAction(id, 0)

    /** Opens a service's detail the way its row in a list does. */
    private fun openDetail(id: String): ServiceDetailActivity {
        // An empty search model, {}, lists every service; the wait for the full table size in the
        // filter test relies on this.
        val list = Robolectric.buildActivity(SearchResultActivity::class.java, Intent()
                .putExtra(SearchResultActivity.EXTRA_SEARCH_MODEL, "{}")).setup().get().services()
        waitFor { list.mResultList.isNotEmpty() }
        val row = list.mResultList.indexOfFirst { it.serviceId == id }
        val recycler = list.view!!.findViewById<SuperRecyclerView>(R.id.mRecyclerView).recyclerView
        // Measuring and laying out makes the RecyclerView bind view holders; without it
        // findViewHolderForAdapterPosition returns null. The 20000 px height keeps every row on
        // screen.
        recycler.measure(0, 0); recycler.layout(0, 0, 1080, 20000)
        // If no row has that id, indexOfFirst gives -1, no holder is found and the !! throws.
        recycler.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        val detail = next(ServiceDetailActivity::class.java)
        waitFor { server.log.any { it.startsWith("GET /api/v2/services/$id") } }
        // The detail reply arrives off the main thread; the pause lets it come in before the
        // looper delivers it.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        return detail
    }

    @Test
    fun feedListsTheRecommendedServices() {
        val fragment = discover()
        val services = fragment.childFragmentManager.fragments.filterIsInstance<ServiceFragment>().first()
        // The feed is expected in descending weight order, with every stored service present.
        val expected = stored().sortedByDescending { it["weight"].asInt }.map { it["name"].asString }
        assertEquals(expected, names(services))
        snap(fragment.activity!!, "discover-feed")
    }

    @Test
    fun keywordSearchListsOnlyMatchesAndKeepsTheHistory() {
        val fragment = discover()
        clickMenu(fragment.toolbar, R.id.action_search)
        val search = next(SearchActivity::class.java)
        search.findViewById<EditText>(R.id.searchInput).setText("海报")
        search.findViewById<Button>(R.id.searchBtn).performClick()
        // Flushes SharedPreferences writes queued by apply(), so the history is on disk before it
        // is read back below.
        QueuedWork.waitToFinish()
        val result = shadowOf(search)
        // The search screen's result is passed to the fragment by hand, as the framework would
        // pass it on returning.
        fragment.onActivityResult(DiscoverFragment.REQUEST_SEARCH, result.resultCode, result.resultIntent)
        val found = next(SearchResultActivity::class.java)
        // A service matches when the keyword is in its name or anywhere in its tags' JSON text.
        assertEquals(stored { it["name"].asString.contains("海报") || it["tags"].toString().contains("海报") }.map { it["name"].asString },
                names(found.services()))
        assertTrue(server.log.any { it.startsWith("GET /api/v1/services?") && it.contains("q=") })
        snap(found, "discover-search")
        // The keyword shows in the history the next time, and both are written for a restarted app.
        val again = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        assertEquals("海报", again.findViewById<android.widget.ListView>(R.id.historyList).adapter.getItem(0))
        again.findViewById<EditText>(R.id.searchInput).setText("标志")
        again.findViewById<Button>(R.id.searchBtn).performClick()
        QueuedWork.waitToFinish()
        // Reads the preferences file from disk, as a restarted app would, rather than through the
        // in-memory SharedPreferences.
        val saved = File(app.dataDir, "shared_prefs/preferences_global_key.xml").inputStream().use { XmlUtils.readMapXml(it) }
        // A set compare, so the order in which the keywords were saved does not matter.
        assertEquals(setOf("海报", "标志"), saved[SearchActivity.SP_KEY_SEARCH_HISTORY])
    }

    @Test
    fun categoryAndFilterListOnlyMatchingServices() {
        val fragment = discover()
        clickMenu(fragment.toolbar, R.id.action_filter)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // Laid out so the dialog list binds its holders before one is clicked.
        dialog.recyclerView.measure(0, 0); dialog.recyclerView.layout(0, 0, 1080, 1920)
        // Item 0 is 全部; 2 is the second category of config.json, 品牌设计 (brand).
        dialog.recyclerView.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val found = next(SearchResultActivity::class.java)
        assertEquals(stored { it["category"].asString == "brand" }.map { it["name"].asString }, names(found.services()))

        // The filter: urgent services done within a week, newest first, across all categories. Service
        // 1 is urgent but takes two weeks; here 2 is made urgent and 3 takes two days.
        stored { it["service_id"].asString == "2" }.first()["extra"].asJsonObject.add("urgent", JsonObject())
        stored { it["service_id"].asString == "3" }.first()["complete_in"].asJsonObject.addProperty("unit", "day")
        val all = Robolectric.buildActivity(SearchResultActivity::class.java, Intent()
                .putExtra(SearchResultActivity.EXTRA_SEARCH_MODEL, "{}")).setup().get()
        // Waits for the full first load, so that load cannot refill the list after it is cleared
        // below.
        waitFor { all.services().mResultList.size == stored().size }
        clickMenu(all.findViewById<Toolbar>(R.id.toolbar), R.id.action_filter)
        val filter = next(FilterActivity::class.java)
        filter.findViewById<CheckBox>(R.id.urgentCheckbox).performClick()
        // The spinner is set by its readable label, so the test does not hang on that label's
        // index.
        filter.findViewById<Spinner>(R.id.completeInSpinner).setSelection(SearchModelStatic.hourUnitsReadable().indexOf("一周内"))
        (filter.findViewById<android.widget.RadioGroup>(R.id.sortGroup).getChildAt(2) as RadioButton).isChecked = true
        filter.findViewById<Button>(R.id.filterBtn).performClick()
        val result = shadowOf(filter)
        // Cleared so names() waits for the filtered reply instead of returning the old list at
        // once.
        all.services().mResultList.clear()
        // Delivers the filter screen's result to the search result screen, matched to the intent
        // that started the filter screen.
        shadowOf(all).receiveResult(filter.intent, result.resultCode, result.resultIntent)
        assertEquals(listOf("活动海报设计", "品牌标志设计"), names(all.services()))
        snap(all, "discover-filter")

        // Over three months lists only service 4, made here to take four months.
        stored { it["service_id"].asString == "4" }.first()["complete_in"].asJsonObject.addProperty("number", 4)
        clickMenu(all.findViewById<Toolbar>(R.id.toolbar), R.id.action_filter)
        val longer = next(FilterActivity::class.java)
        longer.findViewById<Spinner>(R.id.completeInSpinner).setSelection(SearchModelStatic.hourUnitsReadable().indexOf("三个月以上"))
        longer.findViewById<Button>(R.id.filterBtn).performClick()
        all.services().mResultList.clear()
        shadowOf(all).receiveResult(longer.intent, shadowOf(longer).resultCode, shadowOf(longer).resultIntent)
        // Only one service is expected: the one changed above to take four months.
        assertEquals(listOf("手机应用界面设计"), names(all.services()))
    }

    @Test
    fun serviceDetailShowsTheServerCopy() {
        val detail = openDetail("1")
        val seeded = stored { it["service_id"].asString == "1" }.first()
        // A further 100 ms of main-looper time for the views to take the loaded copy.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertEquals(seeded["name"].asString, detail.findViewById<TextView>(R.id.textViewTitle).text.toString())
        // The price shows with the ￥ sign and two decimals.
        assertEquals("￥800.00", detail.findViewById<TextView>(R.id.textViewPrice).text.toString())
        assertEquals("designer", detail.findViewById<TextView>(R.id.textViewUsername).text.toString())
        snap(detail, "discover-detail")
    }

    @Test
    fun aTappedCoverOrDescriptionImageOpensInTheViewer() {
        // Service 1 gets a second cover; its description is text, image, text, image.
        stored { it["service_id"].asString == "1" }.first()["cover"].asJsonArray.add(JsonParser.parseString(
                "{\"key\": \"cover1b\", \"bucket\": \"muse\", \"type\": \"image/png\", \"width\": 600, \"height\": 600}"))
        val detail = openDetail("1")
        (detail.findViewById<ViewPager>(R.id.headerPager).adapter as ViewPagerAdapter).views[1].performClick()
        val cover = nextIntent(PhotoActivity::class.java).getStringArrayListExtra(PhotoActivity.urlListKey)!!
        // The viewer gets exactly one URL, the tapped cover's, not the whole cover list.
        assertTrue(cover.toString(), cover.single().endsWith("/cover1b"))

        val recycler = detail.findViewById<RecyclerView>(R.id.serviceDetailRecyclerView)
        recycler.measure(0, 0); recycler.layout(0, 0, 1080, 20000)
        val adapter = recycler.adapter as ServiceDetailAdapter
        // Scans from position 1 and keeps the items that are image descriptions; [1] picks the
        // second of them.
        val second = (1 until adapter.itemCount).filter { (adapter.getItem(it) as? ServiceDesc)?.isImage() == true }[1]
        recycler.findViewHolderForAdapterPosition(second)!!.itemView.findViewById<android.view.View>(R.id.aspectImageView).performClick()
        val images = nextIntent(PhotoActivity::class.java)
        // The viewer opens at index 1, and the URL at that index ends in /desc12.
        assertEquals(1, images.getIntExtra(PhotoActivity.initPositionKey, -1))
        assertTrue(images.getStringArrayListExtra(PhotoActivity.urlListKey)!![1].endsWith("/desc12"))
    }

    @Test
    fun collectingThenUncollectingChangesMyCollections() {
        loginAs("buyer", "buy123")
        val detail = openDetail("3")
        // The same button collects and, when pressed again below, uncollects; the wait is on the
        // server's collections table.
        detail.findViewById<android.view.View>(R.id.buttonMark).performClick()
        waitFor { server.table("collections").size() == 1 }
        val collections = Robolectric.buildActivity(CollectionsActivity::class.java).setup().get()
        val fragment = collections.supportFragmentManager.fragments.filterIsInstance<CollectionsFragment>().first()
        waitFor { fragment.mServiceList.isNotEmpty() }
        // Only the one collected service shows.
        assertEquals(listOf("品牌标志设计"), fragment.mServiceList.map { it.name })
        snap(collections, "discover-collections")

        detail.findViewById<android.view.View>(R.id.buttonMark).performClick()
        waitFor { server.table("collections").size() == 0 }
        val after = Robolectric.buildActivity(CollectionsActivity::class.java).setup().get()
        val list = after.findViewById<SuperRecyclerView>(R.id.mServiceRV)
        // Waits for the refresh to end, since an empty list never satisfies a non-empty wait.
        waitFor { !list.swipeToRefresh.isRefreshing }
        // A count of 0 also shows that the adapter adds no header or footer rows for an empty
        // list.
        assertEquals(0, list.adapter.itemCount)
    }

    @Test
    fun deletingMyServiceRemovesIt() {
        loginAs("designer", "design123")
        val detail = openDetail("2")
        // Runs the delete action on service 2's detail while logged in as designer; the confirm
        // dialog's positive button then sends the delete.
        clickMenu(detail.findViewById<Toolbar>(R.id.toolbar), R.id.action_delete)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        // The detail screen finishes once the delete goes through; the row is then gone from the
        // server's table.
        waitFor { detail.isFinishing }
        assertTrue(stored { it["service_id"].asString == "2" }.isEmpty())
    }
}
