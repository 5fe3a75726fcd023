package com.huaban.android.muse

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.widget.EditText
import com.google.gson.JsonParser
import com.huaban.android.muse.utils.ConfigManager
import com.malinskiy.superrecyclerview.SuperRecyclerView
import muse.stub.StubServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit
import submodules.huaban.common.auth.AccountManager
import submodules.huaban.common.Models.HBUser

/**
 * Runs the main looper (where the app's Rx and OkHttp results land) until the condition holds.
 */
fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
    ShadowLooper.idleMainLooper()
}

/** Runs the main looper a little longer, for replies still on their way. */
fun settle() = System.currentTimeMillis().let { start -> waitFor { System.currentTimeMillis() > start + 300 } }

/** Logs in through the app's own AccountManager against the stub server. */
fun loginAs(username: String, password: String): HBUser {
    var user: HBUser? = null
    var error: Throwable? = null
    AccountManager.getInstance().login(username, password).subscribe({ user = it }, { error = it })
    waitFor { user != null || error != null }
    error?.let { throw it }
    return user!!
}

val server: StubServer get() = RobolectricMuseApplication.server!!
val app get() = RuntimeEnvironment.getApplication()

/** The intent of the next screen of that type the app started (skipping others); delayed starts get their time. */
fun nextIntent(type: Class<*>): Intent {
    var intent: Intent? = null
    waitFor {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        intent = shadowOf(app).nextStartedActivity
        intent?.component?.className == type.name
    }
    return intent!!
}

/** The next screen of that type the app started, built and shown. */
fun <T : Activity> next(type: Class<T>): T = Robolectric.buildActivity(type, nextIntent(type)).setup().get()

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

/** Serves a config whose last category, 界面设计, has no sub categories, and waits until the app has it. */
fun serveConfigWithAChildlessCategory() {
    server.db.add("config", JsonParser.parseString("""{"categories": [
        {"id": "illustration", "name": "插画", "sub_categories": [{"id": "sub_picture_book", "name": "绘本"}]},
        {"id": "brand", "name": "品牌设计", "sub_categories": [{"id": "sub_logo", "name": "标志"}]},
        {"id": "ui", "name": "界面设计", "sub_categories": []}]}"""))
    ConfigManager.initialized(app)
    waitFor { ConfigManager.getAllSuperCategoryNamesWithSubNames()["界面设计"]?.isEmpty() == true }
}

/** Pulls the list down, as the user does to refresh it. */
fun pullToRefresh(list: SuperRecyclerView) {
    val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (pull.get(list.swipeToRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/** Destroys the fragment's view and makes it again on the same fragment, as a pager or the back stack does. */
fun Fragment.rebuildView() {
    val fragments = fragmentManager!!
    fragments.beginTransaction().detach(this).commitNow()
    fragments.beginTransaction().attach(this).commitNow()
}
/**
 * Writes what an activity shows to target/screens/<name>.png (under Robolectric's native graphics).
 */
fun snap(activity: Activity, name: String): File {
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    val file = File("target/screens/$name.png")
    file.parentFile.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}
