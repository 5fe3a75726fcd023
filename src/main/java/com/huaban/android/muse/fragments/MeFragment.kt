/*
 * Builds the signed-in user's "me" screen: a toolbar with settings and publish actions, and a list
 * of menu rows whose wallet row shows a balance loaded from the wallet API. Showing the view,
 * unhiding the fragment, or receiving a LoginEvent all call refreshUserInfo. That method loads the
 * user through realm, then builds the toolbar and the list, then requests the wallet. menuVLists
 * is shared state: the list builders fill it, updateWalletInfo replaces its second row, and the
 * click listener reads each row's target by position. EventBus registration in onCreate is paired
 * with unregistration in onDestroy.
 */
package com.huaban.android.muse.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.AdapterView
import com.huaban.android.muse.R
import com.huaban.android.muse.activities.PublishServiceActivity
import com.huaban.android.muse.activities.SettingsActivity
import com.huaban.android.muse.activities.ToolbarManager
import com.huaban.android.muse.adapters.MenuListAdapter
import com.huaban.android.muse.extensions.avatarURL
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.extensions.fetchUser
import com.huaban.android.muse.extensions.formatPrice
import com.huaban.android.muse.extensions.getCurrentHBUser
import com.huaban.android.muse.fragments.common.BaseFragment
import com.huaban.android.muse.models.Menu
import com.huaban.android.muse.models.api.User
import com.huaban.android.muse.models.api.Wallet
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.services.apis.WalletAPI
import com.huaban.android.muse.utils.ActivityHashMap
import com.huaban.android.muse.utils.UrlRouter
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import kotlinx.android.synthetic.main.fragment_me.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.onItemClick
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response
import submodules.huaban.common.Models.HBUser
import submodules.huaban.common.auth.AccountManager
import submodules.huaban.common.auth.LoginEvent

class MeFragment : BaseFragment(), ToolbarManager {

    /**
     * Marker target: the click listener compares row targets against it and opens customer service
     * instead of passing the value to UrlRouter.
     */
    private val ACTION_CUSTOMER_EMAIL: String = "customer_email"
    /**
     * Target of the FAQ row, handed to UrlRouter as a complete URL, whereas other routed rows use
     * UrlRouter.scheme() plus an activity key.
     */
    private val URL_FAQ: String = "https://app.example/api/v1/wiki/faq"

    /**
     * Resolved from the fragment's view on each use, so it must not be read before onViewCreated.
     */
    override val toolbar: Toolbar get() = view?.findViewById(R.id.toolbar) as Toolbar

    companion object {
        /**
         * Creates the fragment without an arguments bundle, so it needs no setup before being
         * attached.
         */
        fun newInstance(): MeFragment {
            val fragment = MeFragment()
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_me

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The registration lasts for the whole fragment lifetime, not just the view's, and
        // onDestroy removes it so each instance is registered once.
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar getter resolves through the view, which exists from this point on.
        toolbar.setTitle(getString(R.string.tab_me))
        // The listener is installed before any rows exist; it reads menuVLists at click time, so
        // it sees later rebuilds.
        initListener()
        refreshUserInfo()
    }

    /**
     * When logged out this does nothing, and the previously built rows stay on screen.
     */
    private fun refreshUserInfo() {
        if (AccountManager.getInstance().isLoggedIn) {
            val currentUser = getCurrentHBUser()
            // The callback may get a null user, in which case initList builds the shorter list.
            // The wallet request starts only after the list is built, because updateWalletInfo
            // writes row 1 and casts settingList's adapter.
            realm.fetchUser(currentUser!!.userId) { user: User? ->
                initToolbar(user)
                initList(user)
                refreshWalletData()
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads the user each time the fragment becomes visible again after being hidden.
        if (!hidden) {
            refreshUserInfo()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Any LoginEvent posted on the default bus rebuilds the screen for the newly logged-in
     * account.
     */
    @Subscribe
    fun loginEvent(loginEvent: LoginEvent) {
        refreshUserInfo()
    }

    private fun refreshWalletData() {
        if (AccountManager.getInstance().isLoggedIn) {
            ApiClient.create(WalletAPI::class.java)
                .walletInfo()
                .enqueueWithBlock { t: Throwable?, response: Response<Wallet>?, _: Call<Wallet>? ->
                    if (isAdded) {
                        // A thrown error, a missing response or a non-2xx status all fall through
                        // to the default error text.
                        if (t == null && response != null && response.isSuccessful) {
                            val money: Double = response.body().money
                            // Amounts below 0.01 show as "0.00". For example, 0.005 shows as
                            // "0.00" and 12.5 goes through formatPrice.
                            if (money >= 0.01) {
                                updateWalletInfo(money.formatPrice())
                            } else {
                                updateWalletInfo("0.00")
                            }
                        } else {
                            // With no argument, the default parameter fills in the common
                            // data-error string.
                            updateWalletInfo()
                        }
                    }
                }
        }
    }

    /**
     * Both list builders put the wallet row at index 1, so this swaps in a copy with the same
     * title and route and puts the balance text in the detail slot.
     */
    private fun updateWalletInfo(walletInfo: String = getString(R.string.common_data_error)) {
        menuVLists[1] = Menu(
            getString(R.string.me_wallet),
            walletInfo,
            false,
            UrlRouter.scheme() + ActivityHashMap.ACTIVITY_WALLET,
            false, null
        )
        (settingList.adapter as MenuListAdapter).notifyDataSetChanged()
    }

    /**
     * Rows are addressed by position, so the click listener and updateWalletInfo depend on the
     * order in which the builders add them.
     */
    private val menuVLists = ArrayList<Menu>()

    private fun initToolbar(user: User?) {
        // The listener returns true for every item, so any toolbar menu click counts as consumed,
        // even for ids other than settings and publish.
        setToolbarMenu(R.menu.menu_me, Toolbar.OnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_settings -> gotoSettingsActivity()
                R.id.action_publish -> gotoPublishActivity()
            }
            true
        })
    }

    private fun gotoPublishActivity() {
        activity.startActivity(Intent(activity, PublishServiceActivity::class.java))
    }

    private fun gotoSettingsActivity() {
        activity.startActivity(Intent(activity, SettingsActivity::class.java))
    }

    /**
     * Builds eight rows in order: header, wallet, account binding, collections, design service,
     * works, FAQ and customer service.
     */
    private fun genDesignerList() {

        val user: HBUser? = getCurrentHBUser()
        // Clearing first keeps repeated refreshes from appending duplicate rows.
        menuVLists.clear()

        val username = user?.username
        val key = user?.avatar
        // An avatar URL is produced only when the user has an avatar key; otherwise the header row
        // gets null.
        val url = if (user != null && key != null) key.avatarURL() else null
        // The header row has a null target, so clicking it does nothing.
        menuVLists.add(
            Menu(
                username, null, false, null, false, url, true
            )
        )

        // The wallet detail starts as null and is filled in later by refreshWalletData.
        menuVLists.add(
            Menu(
                getString(R.string.me_wallet), null, false, UrlRouter.scheme() + ActivityHashMap.ACTIVITY_WALLET, false, null
            )
        )
        menuVLists.add(
            Menu(
                "账号绑定", null, true, UrlRouter.scheme() + ActivityHashMap.ACTIVITY_ACCOUNT, false, null, false
            )
        )

        menuVLists.add(
            Menu(
                getString(R.string.me_collections),
                null,
                true,
                UrlRouter.scheme() + ActivityHashMap.ACTIVITY_COLLECTIONS,
                true,
                null
            )
        )
        menuVLists.add(
            Menu(
                getString(R.string.me_design_service), null, true, UrlRouter.scheme() + ActivityHashMap.ACTIVITY_MY_WORK, false, null
            )
        )

        menuVLists.add(
            Menu(
                getString(R.string.me_works), null, true, UrlRouter.scheme() + ActivityHashMap.ACTIVITY_BOARDS, false, null
            )
        )
        menuVLists.add(
            Menu(
                getString(R.string.me_faq), null, true, URL_FAQ, true, null
            )
        )

        menuVLists.add(
            Menu(
                getString(R.string.me_customer_service), null, true, ACTION_CUSTOMER_EMAIL, false, null
            )
        )
        // A fresh adapter over the shared list is set on every rebuild.
        settingList.adapter = MenuListAdapter(activity, menuVLists)
    }

    /**
     * Same as genDesignerList without the design service and works rows, giving six rows; the
     * wallet is still at index 1.
     */
    private fun genNoneDesignerList() {

        val user = getCurrentHBUser()
        menuVLists.clear()

        val username = user?.username
        val key = user?.avatar
        val url = if (user != null && key != null) key.avatarURL() else null
        menuVLists.add(Menu(username, null, false, null, false, url, true))

        menuVLists.add(Menu(getString(R.string.me_wallet), null, false, UrlRouter.scheme() + ActivityHashMap.ACTIVITY_WALLET, false, null))
        menuVLists.add(Menu("账号绑定", null, true, UrlRouter.scheme() + ActivityHashMap.ACTIVITY_ACCOUNT, false, null, false))
        menuVLists.add(
            Menu(getString(R.string.me_collections), null, true, UrlRouter.scheme() + ActivityHashMap.ACTIVITY_COLLECTIONS, true, null)
        )
        menuVLists.add(Menu(getString(R.string.me_faq), null, true, URL_FAQ, true, null))
        menuVLists.add(Menu(getString(R.string.me_customer_service), null, true, ACTION_CUSTOMER_EMAIL, false, null))
        settingList.adapter = MenuListAdapter(activity, menuVLists)
    }

    private fun initList(user: User?) {
        // A null user and a user who is not a creation designer both get the short list.
        if (user != null && user.isCreationDesigner) {
            genDesignerList()
        } else {
            genNoneDesignerList()
        }
    }

    private fun initListener() {
        settingList.onItemClick { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
            menuVLists[position].target?.let {
                if (it == ACTION_CUSTOMER_EMAIL) {
                    gotoCustomerService()
                } else {
                    UrlRouter(it).open(activity)
                }
            }
        }
    }

    private fun gotoCustomerService() {
        // The third field embeds the user id; with no current user the template produces the text
        // "null".
        val source = ConsultSource("Android_mine", "Android客户端_我的", "android_2.0.2_${getCurrentHBUser()?.userId}")
        val userInfo = YSFUserInfo()
        userInfo.userId = "${getCurrentHBUser()?.userId}"
        // The JSON array is assembled by hand. Name and email go through JSONObject.quote, which
        // escapes them into string literals (a null becomes the quoted word null), while tel is
        // inserted as-is.
        userInfo.data =
            "[{\"key\":\"real_name\", \"value\":${JSONObject.quote(getCurrentHBUser()?.username.toString())}}," +
                    "{\"key\":\"mobile_phone\", \"value\":${getCurrentHBUser()?.tel}}," +
                    "{\"key\":\"email\", \"value\":${JSONObject.quote(getCurrentHBUser()?.email.toString())}}]"
        Unicorn.setUserInfo(userInfo)
        Unicorn.openServiceActivity(context, "联系客服", source)
    }

    /**
     * Adds nothing beyond the superclass; the EventBus registration outlives the view and is
     * removed only in onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
