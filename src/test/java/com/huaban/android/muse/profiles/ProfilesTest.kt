/*
 * Robolectric tests of the profile screens. They cover opening a designer from a `DesignerAdapter`
 * row, the services and boards lists, board paging, a board's creations, the photo viewer, the
 * user detail refreshed from the server, and reporting a user by mail. Tests seed server tables,
 * open a profile through a row bound on a plain host activity, find fragments by type, and force
 * list layout to reach rows.
 */
package com.huaban.android.muse.profiles

import android.app.Activity
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.huaban.android.muse.R
import com.huaban.android.muse.app
import com.huaban.android.muse.next
import com.huaban.android.muse.server
import com.huaban.android.muse.activities.*
import com.huaban.android.muse.adapters.DesignerAdapter
import com.huaban.android.muse.fragments.BoardsFragment
import com.huaban.android.muse.fragments.CreationsFragment
import com.huaban.android.muse.fragments.UserServiceFragment
import com.huaban.android.muse.loginAs
import com.huaban.android.muse.models.api.toUser
import com.huaban.android.muse.snap
import com.huaban.android.muse.utils.ActivityHashMap
import com.huaban.android.muse.waitFor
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

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfilesTest {
    /**
     * Created on first use. JUnit makes a new test instance per test, so each test gets its own
     * host.
     */
    private val host: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * `reified` lets the type be checked at runtime with `is` and `filterIsInstance`. The helper
     * waits until a fragment of that type is attached, then returns the first.
     */
    private inline fun <reified F> BaseActivity.fragment(): F {
        waitFor { supportFragmentManager.fragments.any { it is F } }
        return supportFragmentManager.fragments.filterIsInstance<F>().first()
    }

    /** The row at index i of a list, laid out on a phone-sized screen. */
    private fun android.support.v4.app.Fragment.row(listId: Int, i: Int): View {
        val list = view!!.findViewById<SuperRecyclerView>(listId).recyclerView
        // Exact specs give the list a real phone-sized area. Without a layout pass,
        // `findViewHolderForAdapterPosition` returns null and `!!` fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Only rows inside the 1920 px height are laid out, so a far row needs a scroll first.
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** A designer row of the search list opens that designer's profile. */
    private fun openProfile(): UserActivity {
        // User 1, the designer, passes through its JSON string to become a User model.
        val adapter = DesignerAdapter(host, arrayListOf(server.find("users", "user_id", 1).toString().toUser()))
        // A plain FrameLayout serves as parent, and view type 0 is used. `!!` fails the test if no
        // holder is made.
        val holder = adapter.onCreateViewHolder(FrameLayout(host), 0)!!
        adapter.onBindViewHolder(holder, 0)
        holder.itemView.performClick()
        return next(UserActivity::class.java)
    }

    @Test
    fun designerProfileListsTheirServicesAndBoards() {
        // One service of the designer, and one of another user, which must not show.
        for (owner in listOf(1, 2)) server.table("services").add(JsonParser.parseString(
                "{\"service_id\": \"p$owner\", \"user_id\": $owner, \"name\": \"服务$owner\", \"price\": 99.0, \"unit\": \"张\"}"))
        // The expected names come from the table itself: every service of user 1, seeded ones
        // included, in table order. Rows without `user_id` are skipped.
        val expected = server.table("services").map { it as JsonObject }
                .filter { it.has("user_id") && it["user_id"].asLong == 1L }.map { it["name"].asString }

        val profile = openProfile()
        val services = profile.fragment<UserServiceFragment>()
        val boards = profile.fragment<BoardsFragment>()
        waitFor { services.mServiceList.isNotEmpty() && boards.mBoardList.isNotEmpty() }
        assertEquals(expected, services.mServiceList.map { it.name })
        assertEquals(listOf("插画集", "品牌案例"), boards.mBoardList.map { it.title })
        assertEquals("designer", profile.findViewById<TextView>(R.id.userName).text.toString())
        snap(profile, "profiles-user")
    }

    @Test
    fun boardsPageOnWithoutTheFirstPageAgain() {
        // Thirty boards, ids 101 to 130, for user 1. Together with the designer's two seeded
        // boards that makes 32.
        for (i in 1..30) server.table("boards").add(JsonParser.parseString("{\"board_id\": ${100 + i}, \"user_id\": 1, \"title\": \"画板$i\"}"))
        val boards = openProfile().fragment<BoardsFragment>()
        // The first load stops at 30, so the list is paged.
        waitFor { boards.mBoardList.size == 30 }
        boards.row(R.id.mBoardRV, 0)
        // Scrolling to the last loaded row and laying it out triggers the next page.
        boards.view!!.findViewById<SuperRecyclerView>(R.id.mBoardRV).recyclerView.scrollToPosition(29)
        boards.row(R.id.mBoardRV, 29)
        waitFor { boards.mBoardList.size == 32 }
        // 32 distinct ids means the second page added only the two remaining boards, not the first
        // page again.
        assertEquals(32, boards.mBoardList.map { it.boardId }.distinct().size)
    }

    @Test
    fun boardOpensItsCreationsAndAnImageOpensTheViewerThere() {
        val boards = openProfile().fragment<BoardsFragment>()
        waitFor { boards.mBoardList.isNotEmpty() }
        boards.row(R.id.mBoardRV, 0).performClick()

        val creations = next(CreationsActivity::class.java)
        assertEquals("插画集", creations.findViewById<Toolbar>(R.id.toolbar).title)
        val fragment = creations.fragment<CreationsFragment>()
        waitFor { fragment.mCreationList.isNotEmpty() }
        // Newest pin first, and only this board's.
        assertEquals(listOf(13L, 12L, 11L), fragment.mCreationList.map { it.pinId })
        snap(creations, "profiles-creations")

        // Taps the image of the second creation.
        fragment.row(R.id.mCreationRV, 1).findViewById<View>(R.id.mCreationImage).performClick()
        val pager = next(PhotoActivity::class.java).findViewById<ViewPager>(PhotoActivityUi.pagerId)
        // The viewer holds all three creations of the board and opens at index 1, the tapped one.
        assertEquals(3, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun aUserWithoutAnAvatarShowsInTheDesignerListAndTheirDetail() {
        val buyer = server.find("users", "user_id", 2).toString().toUser()
        val adapter = DesignerAdapter(host, arrayListOf(buyer))
        val holder = adapter.onCreateViewHolder(FrameLayout(host), 0)!!
        adapter.onBindViewHolder(holder, 0)
        assertEquals("buyer", holder.itemView.findViewById<TextView>(adapter.idUsername).text.toString())
        // The city is set on the server after the local copy was taken, so "上海" can only come from
        // a fresh fetch.
        server.find("users", "user_id", 2).addProperty("city", "上海")
        UserDetailActivity.startUserDetailActivity(host, buyer)
        val detail = next(UserDetailActivity::class.java)
        // The server's fresh copy.
        waitFor { detail.findViewById<TextView>(detail.contentUI!!.detailCityTextView).text.toString() == "上海" }
        assertEquals("buyer", detail.findViewById<TextView>(detail.contentUI!!.usernameTextView).text.toString())
        snap(detail, "profiles-user-detail-no-avatar")
    }

    @Test
    fun myServicesKeepOneListWhenTheScreenIsRecreated() {
        loginAs("designer", "design123")
        // `recreate()` destroys and rebuilds the activity through the controller, restoring its
        // fragments.
        val screen = Robolectric.buildActivity(MyWorkActivity::class.java).setup()
        screen.recreate()
        // Exactly one services fragment: the restored one is not joined by a second.
        assertEquals(1, screen.get().supportFragmentManager.fragments.filterIsInstance<UserServiceFragment>().size)
    }

    @Test
    fun userDetailShowsTheUserAndReportsByMail() {
        val profile = openProfile()
        // Changed after the profile loaded, so the detail's first copy lacks the city.
        server.find("users", "user_id", 1).addProperty("city", "上海")
        profile.findViewById<View>(R.id.topHeaderContainer).performClick()
        val detail = next(UserDetailActivity::class.java)
        val ui = detail.contentUI!!
        fun text(id: Int) = detail.findViewById<TextView>(id).text.toString()
        // The screen shows the copy it was given, then the server's fresh one.
        waitFor { text(ui.detailCityTextView) == "上海" }
        assertEquals("designer", text(ui.usernameTextView))
        assertEquals("12", text(ui.detailOrderTextView))
        assertEquals("1 小时2 分钟", text(ui.detailResponseTextView))
        assertEquals("已认证", text(ui.detailTruenameTextView))
        snap(detail, "profiles-user-detail")

        detail.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_report, 0)
        // The report starts a chooser, and the mail intent sits in its `EXTRA_INTENT`.
        val mail = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        assertEquals("mailto:hi@app.example", mail.dataString)
        // The body must contain a space, 1 (the designer's user id) and a line break.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(" 1\n"))
    }
}
