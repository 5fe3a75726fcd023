/*
 * Lists each platform of the platforms map as a row with a bound or unbound label. A tap either
 * calls the unbind API, or runs the platform's OAuth and sends the token to the bind API. Both
 * paths end in onBindingChanged, which fetches the current user again, saves it in the account
 * manager and rebuilds the rows from its bindings. menuList is handed to the adapter at creation;
 * initList refills it in place and then notifies the adapter.
 */
package com.huaban.android.muse.activities

import android.os.Bundle
import com.huaban.android.muse.R
import com.huaban.android.muse.adapters.MenuListAdapter
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.extensions.platformHuabanNameToUmengNamee
import com.huaban.android.muse.extensions.platformUmengNameToHuabanName
import com.huaban.android.muse.models.Menu
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_account.*
import org.jetbrains.anko.onItemClick
import org.jetbrains.anko.toast
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response
import rx.android.schedulers.AndroidSchedulers
import submodules.huaban.common.auth.AccountManager
import submodules.huaban.common.auth.ApiClient
import submodules.huaban.common.auth.api.AccountApi

/**
 * The social accounts bound to the user's account: a bound one is unbound on tap, an unbound one
 * is bound after the platform's OAuth.
 */
class AccountActivity : BaseActivity() {

    /**
     * A linked map keeps insertion order, so the rows appear in this order on every rebuild.
     */
    private val platforms = linkedMapOf(SHARE_MEDIA.SINA to "微博", SHARE_MEDIA.QQ to "QQ", SHARE_MEDIA.DOUBAN to "豆瓣", SHARE_MEDIA.WEIXIN to "微信")
    private val menuList = arrayListOf<Menu>()
    private val accountApi by lazy { ApiClient.createService(AccountApi::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        initDefaultTitle("账号绑定")
        accountList.adapter = MenuListAdapter(this, menuList)
        initList()
        // initList stores the platform's service name as each row's target, so the target is never
        // null, and the row position indexes menuList directly.
        accountList.onItemClick { _, _, position, _ ->
            val service = menuList[position].target!!
            if (isBound(service)) {
                accountApi.unbindSocialAccount(service).enqueueWithBlock(::onBindingChanged)
            } else {
                bind(platformHuabanNameToUmengNamee(service))
            }
        }
    }

    /**
     * A missing user or bindings list counts as not bound.
     */
    private fun isBound(service: String) = AccountManager.getInstance().user?.bindings.orEmpty().any { it.serviceName == service }

    private fun initList() {
        menuList.clear()
        platforms.forEach { (platform, name) ->
            val service = platformUmengNameToHuabanName(platform)
            menuList.add(Menu(name, if (isBound(service)) "已绑定" else "未绑定", false, service, false, null))
        }
        (accountList.adapter as MenuListAdapter).notifyDataSetChanged()
    }

    private fun bind(platform: SHARE_MEDIA) {
        UMShareAPI.get(this).doOauthVerify(this, platform, object : UMAuthListener {
            override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>?) {
                // A null OAuth result sends a null token and uid; the bind result then takes the
                // same path as an unbind.
                accountApi.bindSocialAccount(platformUmengNameToHuabanName(platform), data?.get("access_token"), data?.get("uid"))
                        .enqueueWithBlock(::onBindingChanged)
            }

            override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable?) {
                toast("绑定失败")
            }

            // A cancelled OAuth leaves the list as it is and shows no message.
            override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            }
        })
    }

    /**
     * After a bind or unbind the user is fetched again, since its bindings changed.
     */
    private fun onBindingChanged(t: Throwable?, response: Response<JSONObject>?, call: Call<JSONObject>?) {
        if (t != null || !response!!.isSuccessful) {
            toast("操作失败")
            return
        }
        // Only reached on success; the user is saved before initList because isBound reads the
        // stored user.
        accountApi.currentUser
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    AccountManager.getInstance().saveUser(it)
                    initList()
                }, { toast("操作失败") })
    }
}
