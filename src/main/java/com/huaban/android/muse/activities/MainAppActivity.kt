/*
 * Runs the app's main screen: a bottom bar of five tabs whose fragments come from a
 * FragmentPagerAdapter. Selecting any tab other than Discover opens the login screen while logged
 * out. EventBus events for login, logout, expired sessions and badge counts switch tabs, register
 * or clear push tags, wipe the Realm store and refresh badges. At start-up the latest configured
 * app version is compared with the installed one, and an upgrade dialog may be shown. Accepting it
 * can lead to a storage permission request, then a DownloadManager download whose id is saved, and
 * the matching completion broadcast opens the package installer.
 */
package com.huaban.android.muse.activities

import android.Manifest
import android.annotation.TargetApi
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.chenshixin.bottomnavigation.BottomNavigationBar
import com.chenshixin.bottomnavigation.BottomNavigationItem
import com.huaban.android.muse.R
import com.huaban.android.muse.activities.entrance.EntranceActivity
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.extensions.fetchUser
import com.huaban.android.muse.extensions.getCurrentHBUser
import com.huaban.android.muse.extensions.inNoLongerNotify
import com.huaban.android.muse.extensions.isNewVersion
import com.huaban.android.muse.extensions.runDelayed
import com.huaban.android.muse.fragments.DiscoverFragment
import com.huaban.android.muse.fragments.MeFragment
import com.huaban.android.muse.fragments.MessageFragment
import com.huaban.android.muse.fragments.RequirementsFragment
import com.huaban.android.muse.fragments.WorkspaceFragment
import com.huaban.android.muse.actions.PushRegistry
import com.huaban.android.muse.models.AppVersion
import com.huaban.android.muse.services.apis.ChatAPI
import com.huaban.android.muse.services.apis.NotificationAPI
import com.huaban.android.muse.utils.ConfigManager
import com.huaban.android.muse.utils.PreferenceUtil
import com.huaban.android.muse.utils.event.MainTabMsgCountUpdateEvent
import com.qiyukf.unicorn.api.Unicorn
import com.umeng.message.UmengRegistrar
import kotlinx.android.synthetic.main.activity_main.mMainContainer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.toast
import submodules.huaban.common.auth.AccountManager
import com.huaban.android.muse.services.ApiClient
import submodules.huaban.common.auth.LoginEvent
import submodules.huaban.common.auth.LogoutEvent
import submodules.huaban.common.auth.NeedLoginEvent

class MainAppActivity : BaseActivity() {
    /**
     * Counts back presses in the current two-second window; it is reset by the delayed callback in
     * onBackPressed or by its else branch.
     */
    private var backPressCount = 0
    /**
     * Stops needLogin from stacking several login screens; only a successful LoginEvent sets it
     * back to false.
     */
    private var loginActivityShown = false

    /**
     * Lazy because getString needs the activity's attached context, which is not yet available
     * while property initializers run during construction.
     */
    val mTabItemWorkspace by lazy {
        BottomNavigationItem(
                getString(R.string.tab_workspace),
                null,
                R.drawable.ic_tab_workshop_b,
                R.drawable.ic_tab_workshop_a
        )
    }

    val mTabItemDiscover by lazy {
        BottomNavigationItem(
                getString(R.string.tab_discover),
                null,
                R.drawable.ic_tab_explore_b,
                R.drawable.ic_tab_explore_a
        )
    }

    val mTabItemRequirement by lazy {
        BottomNavigationItem(
                getString(R.string.tab_requirement),
                null,
                R.drawable.ic_tab_projects_b,
                R.drawable.ic_tab_projects_a
        )
    }

    val mTabItemMessage by lazy {
        BottomNavigationItem(
                getString(R.string.tab_message),
                null,
                R.drawable.ic_tab_news_b,
                R.drawable.ic_tab_news_a
        )
    }

    val mTabItemMine by lazy {
        BottomNavigationItem(
                getString(R.string.tab_me),
                null,
                R.drawable.ic_tab_mine_b,
                R.drawable.ic_tab_mine_a
        )
    }

    /**
     * Order must match the tabPosition constants (0 to 4), because the adapter and badge calls
     * address tabs by those indexes.
     */
    private val mTabItems by lazy {
        arrayListOf(
                mTabItemWorkspace,
                mTabItemDiscover,
                mTabItemRequirement,
                mTabItemMessage,
                mTabItemMine
        )
    }

    /**
     * Any position not matched by the first four branches falls to MeFragment, so position 4
     * (tabPositionMine) yields MeFragment.
     */
    private val mAdapter by lazy {
        object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int = tabCount

            override fun getItem(position: Int): Fragment =
                    when (position) {
                        tabPositionWorkspace -> WorkspaceFragment.newInstance()
                        tabPositionDiscover -> DiscoverFragment.newInstance()
                        tabPositionRequirement -> RequirementsFragment.newInstance()
                        tabPositionMessage -> MessageFragment.newInstance()
                        else -> MeFragment.newInstance()
                    }
        }
    }

    /**
     * Read once per activity instance; when null, checkVersionUpgrade does nothing. The dialog and
     * permission callbacks reuse this same instance with !!.
     */
    private val mAppVersion by lazy { ConfigManager.getLatestAppVersion() }

    /**
     * Forwards every download-complete broadcast; filtering by download id happens in
     * onReceivedDownloadProgress.
     */
    private val mReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                onReceivedDownloadProgress(intent)
            }
        }
    }

    /**
     * Positions chain from 0: Workspace 0, Discover 1, Requirement 2, Message 3, Mine 4, so
     * tabCount is 5. The setters are private, so only this class can change them.
     */
    companion object {
        val tabPositionWorkspace = 0
        var tabPositionDiscover = tabPositionWorkspace + 1
            private set
        var tabPositionRequirement = tabPositionDiscover + 1
            private set
        var tabPositionMessage = tabPositionRequirement + 1
            private set
        var tabPositionMine = tabPositionMessage + 1
            private set
        var tabCount = tabPositionMine + 1
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it is in effect when the window and
        // content view are created.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)

        // Paired with unregister in onDestroy. Subscribers without a threadMode run on the thread
        // that posts the event.
        EventBus.getDefault().register(this)

        setContentView(R.layout.activity_main)
        initTab()
        checkVersionUpgrade()

        // Senders must hold SEND_DOWNLOAD_COMPLETED_INTENTS for their broadcast to be delivered.
        // Completions of every download, not only this app's APK, arrive here.
        registerReceiver(
                mReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                "android.permission.SEND_DOWNLOAD_COMPLETED_INTENTS",
                null
        )
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the push token is registered again each time the screen returns
        // while logged in.
        bindToken()
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
        unregisterReceiver(mReceiver)
    }

    override fun onBackPressed() {
        // Trace: the first press makes the count 1, shows the toast and schedules a reset. A
        // second press within 2000 ms makes it 2 and falls through to the normal back handling.
        // Any other count resets it to 0.
        backPressCount++
        when (backPressCount) {
            1 -> {
                toast("再按一次退出应用")

                // A second press within two seconds leaves the app
                runDelayed(2000L) { backPressCount = 0 }
            }
            2 -> super.onBackPressed()
            else -> backPressCount = 0
        }
    }

    /**
     * Request code that ties askPermission to onRequestPermissionsResult.
     */
    val requestStoragePermissionForDownload = 4933

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first result is checked, which matches the single permission requested in
        // askPermission. A denial does nothing, and the download is simply not started.
        if (grantResults.isNotEmpty() && grantResults[0] == PERMISSION_GRANTED && requestCode == requestStoragePermissionForDownload) {
            startDownload(mAppVersion!!)
        }
    }

    @Subscribe
    fun loginEvent(loginEvent: LoginEvent) {
        if (loginEvent.loggedIn) {
            loginActivityShown = false
            PushRegistry.clearTags()
            val registrationId = UmengRegistrar.getRegistrationId(this)
            PushRegistry.registerToken(registrationId)

            // Assumes that a logged-in event always has a current user available.
            val user = getCurrentHBUser()!!

            // The switch to Discover happens only in fetchUser's callback, after the user lookup
            // completes.
            realm.fetchUser(user.userId, {
                mMainContainer.setCurrentTab(tabPositionDiscover)
            })
        }
    }

    @Subscribe
    fun logoutEvent(logoutEvent: LogoutEvent) {
        // Clears push tags and the support-chat user identity, moves to Discover (the one tab open
        // to logged-out users), and then deletes every Realm object inside one transaction.
        if (logoutEvent.loggedOut) {
            PushRegistry.clearAllTags()

            Unicorn.setUserInfo(null)

            mMainContainer.setCurrentTab(tabPositionDiscover)

            realm.executeTransaction { it.deleteAll() }
        }
    }

    @Subscribe
    fun msgCountUpdate(msgCountUpdateEvent: MainTabMsgCountUpdateEvent) {
        // Workspace events carry the count directly, with null shown as 0. Message events only
        // trigger a re-fetch from the server, and any other index is ignored.
        val index = msgCountUpdateEvent.index
        if (index == tabPositionWorkspace) {
            mMainContainer.setBadgeCount(tabPositionWorkspace, msgCountUpdateEvent.number ?: 0)
        } else if (index == tabPositionMessage) {
            fetchNewMessageNumber()
        }
    }

    /**
     * Runs on the main thread because it shows a toast and starts an activity. The flag lets many
     * expired-session events from parallel requests open only one login screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun needLogin(needLoginEvent: NeedLoginEvent) {
        // Make sure only shows login activity for once
        if (!loginActivityShown) {
            toast("登录信息已过期,请重新登录")
            loginActivityShown = true

            // Clear user stuff
            AccountManager.getInstance().logout()

            // Show login activity
            startModalActivity(Intent(this, EntranceActivity::class.java))
        }
    }

    /**
     * Items and adapter must be set before buildTabs. Discover is then selected as the starting
     * tab.
     */
    private fun initTab() {
        mMainContainer.setTabItems(mTabItems)
        mMainContainer.setFragmentPagerAdapter(mAdapter)

        mMainContainer.setOnTabSelectedListener(object : BottomNavigationBar.OnTabSelectedListener {
            override fun onTabWillBeSelected(i: Int): Boolean {
                // Returning false vetoes the selection, and the login screen is opened instead.
                if (i != tabPositionDiscover && !AccountManager.getInstance().isLoggedIn) {
                    startModalActivity(Intent(this@MainAppActivity, EntranceActivity::class.java))
                    return false
                }
                return true
            }

            override fun onTabSelected(i: Int) {
            }

            override fun onTabReselected(i: Int) {
            }

            override fun onTabUnselected(i: Int) {
            }
        })
        mMainContainer.buildTabs()
        mMainContainer.setCurrentTab(tabPositionDiscover)
    }

    /**
     * Two chained requests add up unread counts. For example, chatrooms with 2 and 3 unread plus
     * one group with 1 gives a badge of 6. If the chatroom call fails, the badge is left
     * unchanged; if only the groups call fails, the badge shows the chatroom sum alone. The
     * isFinishing checks skip view updates once the activity is closing.
     */
    private fun fetchNewMessageNumber() {
        if (AccountManager.getInstance().isLoggedIn) {
            ApiClient.createService(ChatAPI::class.java)
                    .fetchChatrooms()
                    .enqueueWithBlock { throwable, response, call ->

                        if (isFinishing || throwable != null || response == null || response.body() == null) {
                            return@enqueueWithBlock
                        }

                        var total = 0
                        for (chatroom in response.body()!!) {
                            total += chatroom.unread
                        }

                        ApiClient
                                .createService(NotificationAPI::class.java)
                                .fetchAllNotificationGroups()
                                .enqueueWithBlock { groupsThrowable, groupsResponse, _ ->
                                    if (isFinishing) {
                                        return@enqueueWithBlock
                                    }

                                    if (groupsThrowable == null && groupsResponse != null && groupsResponse.body() != null) {
                                        for (chatroom in groupsResponse.body()!!) {
                                            total += chatroom.unread
                                        }
                                    }

                                    mMainContainer.setBadgeCount(tabPositionMessage, total)
                                }
                    }
        }
    }

    private fun checkVersionUpgrade() {
        // The dialog appears only when the remote version is newer than the installed versionName
        // and has not been muted by the user.
        mAppVersion?.let {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val versionName = packageInfo.versionName

            if (it.isNewVersion(versionName)) {
                if (!it.inNoLongerNotify(this)) {
                    MaterialDialog.Builder(this).title("发现新版本")
                            .content("最新版本: ${mAppVersion?.version}" +
                                    "\n更新内容:\n" +
                                    "${mAppVersion?.changelog}"
                            )
                            .positiveText("升级")
                            .onPositive { materialDialog, dialogAction ->
                                checkWritePermission(mAppVersion!!)
                            }
                            .negativeText("取消")
                            .neutralText("不再提示")
                            .onNeutral { materialDialog, dialogAction ->
                                val downloadStore = PreferenceUtil(this)
                                // "Do not show again" saves this version under the
                                // no-longer-notify key; inNoLongerNotify is the check made before
                                // the dialog. Cancel only dismisses.
                                downloadStore.set(PreferenceUtil.KEY_APK_DOWNLOAD_NO_LONGER_NOTIFY, mAppVersion!!.version)
                            }
                            .show()
                }
            }
        }
    }

    private fun checkWritePermission(appVersion: AppVersion) {
        // Over Android M, we need to require permission first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isGrantedWritePermission()) {
                askPermission()
            } else startDownload(appVersion)
        } else {
            startDownload(appVersion)
        }
    }

    private fun isGrantedWritePermission(): Boolean {
        // ContextCompat performs the check safely on every API level.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PERMISSION_GRANTED
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun askPermission() {
        // Annotated for M because requestPermissions on Activity exists only from that level;
        // checkWritePermission calls it only there.
        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestStoragePermissionForDownload)
    }

    private fun startDownload(appVersion: AppVersion) {
        // Saves the file as muse_<version>.apk in the public Downloads directory, with a
        // notification that stays after completion.
        val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = DownloadManager.Request(Uri.parse(appVersion.url)).apply {
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "muse_${appVersion.version}.apk")
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        }

        val id = downloadManager.enqueue(request)

        val downloadStore = PreferenceUtil(this)
        // Saves the DownloadManager id (despite the key's name), overwriting any earlier id. Only
        // the most recent download can therefore trigger an install prompt.
        downloadStore.set(PreferenceUtil.KEY_APK_DOWNLOAD_PATH, id)
    }

    private fun bindToken() {
        if (AccountManager.getInstance().isLoggedIn) {
            val registrationId = UmengRegistrar.getRegistrationId(this)
            PushRegistry.registerToken(registrationId)
        }
    }

    private fun onReceivedDownloadProgress(intent: Intent?) {
        // A null intent gives a null id and skips everything. A missing extra reads as 0, which is
        // also the default for the saved id.
        val id = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
        val downloadStore = PreferenceUtil(this)
        val configedId = downloadStore.getLong(PreferenceUtil.KEY_APK_DOWNLOAD_PATH, 0)

        if (id != null && configedId == id) {
            val query = DownloadManager.Query().apply {
                setFilterById(id)
            }

            val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val cursor: Cursor? = downloadManager.query(query)

            // Proceeds only when the query returns a row whose status is successful; failed or
            // unknown downloads are ignored silently.
            if (cursor != null && cursor.moveToFirst() && DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                val fileUri = Uri.parse("file://" + cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)))

                promptInstall(fileUri)
            }

            // Closed whether or not the status check passed, as long as the query returned a
            // cursor.
            cursor?.close()
        }
    }

    private fun promptInstall(data: Uri) {
        // The APK MIME type lets the system package installer handle this view intent.
        val promptInstall = Intent(Intent.ACTION_VIEW)
                .setDataAndType(data, "application/vnd.android.package-archive")
        // New-task flag so the installer launches as its own task.
        promptInstall.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        startActivity(promptInstall)
    }
}
