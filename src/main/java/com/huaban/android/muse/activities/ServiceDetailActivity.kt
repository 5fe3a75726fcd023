/*
 * Shows one service's details, starting from a JSON copy passed in the launching Intent and then
 * replacing it with a fresh copy fetched through ServiceAPI. Every change to the service goes
 * through updateUI, which stores it in mService, rebuilds the adapter's item list and sets the
 * bottom bar and the collect icon. The bottom bar's buttons toggle collection, open a chat or
 * start a purchase, and each sends a user who is not logged in to EntranceActivity instead. The
 * toolbar menu depends on whether the current user owns the service: owners get edit and delete,
 * others get report by email. The activity stays registered with EventBus from onCreate to
 * onDestroy and refetches when a ServiceChangedEvent names the service it shows.
 */
package com.huaban.android.muse.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.Toast

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.huaban.android.muse.R
import com.huaban.android.muse.adapters.PriceItem
import com.huaban.android.muse.adapters.ServiceDetailAdapter
import com.huaban.android.muse.activities.entrance.EntranceActivity
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.extensions.getChatroomIdByDestUserId
import com.huaban.android.muse.extensions.getCurrentHBUser
import com.huaban.android.muse.extensions.insertNavigationbarToTop
import com.huaban.android.muse.extensions.toChineseUnit
import com.huaban.android.muse.models.api.Order
import com.huaban.android.muse.models.api.Service
import com.huaban.android.muse.models.api.toJsonString
import com.huaban.android.muse.models.api.toService
import com.huaban.android.muse.services.apis.CollectionAPI
import com.huaban.android.muse.services.apis.ServiceAPI
import com.huaban.android.muse.utils.event.ServiceChangedEvent

import kotlinx.android.synthetic.main.activity_service_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import submodules.huaban.common.auth.AccountManager

class ServiceDetailActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key whose value must be a JSON string that toService can parse; it is read
         * once, in initServiceData.
         */
        val KEY_SERVICE = "key_service"
    }

    /**
     * Built lazily on first use in initRecyclerView, once the activity can serve as its context.
     */
    private val detailAdapter: ServiceDetailAdapter by lazy {
        ServiceDetailAdapter(this)
    }

    /**
     * Set by initServiceData before anything else reads it; reading it earlier throws, and later
     * updateUI replaces it each time the service changes.
     */
    private lateinit var mService: Service

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_service_detail)

        // Order matters: mService must be set before updateUI, initTitle and fetchServiceDetail
        // read it, and the recycler view needs its adapter before updateUI fills it.
        initServiceData()
        initRecyclerView()
        initEvent()

        // Renders the Intent copy at once, so the screen has content while the network fetch runs.
        updateUI(mService)

        // initTitle picks the menu from the Intent copy's owner, not from the fetched copy.
        initTitle()
        fetchServiceDetail()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so the bus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    private fun initServiceData() {
        mService = intent.getStringExtra(KEY_SERVICE).toService()
    }

    private fun initRecyclerView() {
        serviceDetailRecyclerView.layoutManager = LinearLayoutManager(this)
        serviceDetailRecyclerView.adapter = detailAdapter
    }

    private fun initEvent() {
        buttonMark.onClick {
            if (!AccountManager.getInstance().isLoggedIn) {
                startModalActivity(Intent(this, EntranceActivity::class.java))
                return@onClick
            }
            val service = ApiClient.RetrofitProvider.createService(CollectionAPI::class.java)
            // Toggle: a collected service sends a delete request, otherwise a mark request; the
            // early return keeps a single tap from sending both.
            if (mService.isCollected) {
                service.deleteServiceInCollections(mService.serviceId)
                        .enqueueWithBlock { throwable, response, call ->
                            if (isFinishing || throwable != null) {
                                return@enqueueWithBlock
                            }
                            toast("取消收藏成功")
                            // The flipped copy goes through updateUI into mService, so the next
                            // tap takes the other branch; for example, isCollected true, delete
                            // succeeds, copy gets false, icon becomes ic_collect.
                            updateUI(mService.copy(isCollected = false))
                        }
                return@onClick
            }
            service.markServiceAsCollection(mService.serviceId)
                    .enqueueWithBlock { throwable, response, call ->
                        if (isFinishing || throwable != null) {
                            return@enqueueWithBlock
                        }
                        toast("收藏成功")
                        updateUI(mService.copy(isCollected = true))
                    }
        }
        buttonChat.onClick {
            if (!AccountManager.getInstance().isLoggedIn()) {
                startModalActivity(Intent(this, EntranceActivity::class.java))
                return@onClick
            }
            val userId = mService.userId
            // Looks up an existing chatroom with this user in the local realm; 0L is passed when
            // none is found, along with the user id.
            val targetId = realm.getChatroomIdByDestUserId(userId) ?: 0L
            ChatActivity.startChatActivity(this, targetId, userId)
        }
        buttonBuy.setOnClickListener {
            if (!AccountManager.getInstance().isLoggedIn()) {
                startModalActivity(Intent(this, EntranceActivity::class.java))
                return@setOnClickListener
            }
            val intent = Intent(this, OrderPurchaseActivity::class.java)
            // Built from the current mService, so it carries the fetched data once the fetch has
            // finished.
            val order = Order(service = mService)
            intent.putExtra(OrderPurchaseActivity.EXTRA_ORDER, order.toJsonString())
            startActivity(intent)
        }
    }

    private fun fetchServiceDetail() {
        val service: ServiceAPI = ApiClient.RetrofitProvider.createService(ServiceAPI::class.java)
        service.fetchServiceDetail(mService.serviceId)
                .enqueueWithBlock { throwable, response, call ->
                    if (isFinishing || throwable != null || response?.body() == null) {
                        return@enqueueWithBlock
                    }
                    mService = response.body()
                    updateUI(mService)
                }

    }

    private fun initTitle() {
        val user = getCurrentHBUser()
        // Returns true for every item, so each click counts as handled, even for ids not listed.
        val listener: Toolbar.OnMenuItemClickListener = Toolbar.OnMenuItemClickListener { item: MenuItem ->
            when (item.getItemId()) {
                R.id.action_delete -> showDeleteDialog(mService.serviceId)
                R.id.action_edit -> PublishServiceActivity.startEdit(this, mService.toJsonString())
                R.id.action_report -> reportService(mService.serviceId)
                else -> {
                }
            }
            true
        }
        // user?.userId is null when there is no current user, so a logged-out viewer matches only
        // if the service's userId is also null.
        when (user?.userId == mService.userId) {
            true -> linearContainer.insertNavigationbarToTop(
                    this,
                    "服务详情", R.menu.menu_own_service, listener
            )
            false -> linearContainer.insertNavigationbarToTop(
                    this,
                    "服务详情", R.menu.menu_report, listener
            )
        }
    }

    private fun showDeleteDialog(serviceId: String) {
        MaterialDialog.Builder(this)
                .title("提醒")
                .content("确定要删除吗?")
                .positiveText("确定")
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(materialDialog: MaterialDialog, dialogAction: DialogAction) {
                        // A non-cancelable progress dialog blocks input until the delete request
                        // returns.
                        val progressDialog: MaterialDialog = MaterialDialog.Builder(this@ServiceDetailActivity)
                                .title("请稍后")
                                .cancelable(false)
                                .progress(true, 0)
                                .show()
                        val service: ServiceAPI = ApiClient.RetrofitProvider.createService(ServiceAPI::class.java)
                        service.deleteService(serviceId).enqueueWithBlock { throwable, response, call ->
                            if (isFinishing) {
                                return@enqueueWithBlock
                            }
                            progressDialog.dismiss()
                            if (throwable == null) {
                                Toast.makeText(this@ServiceDetailActivity, "删除成功", Toast.LENGTH_SHORT).show()
                                // With EventBus's default posting mode, this activity's own
                                // serviceUpdate runs during this post, before finish(), and starts
                                // a refetch whose result is dropped once isFinishing is true.
                                EventBus.getDefault().post(ServiceChangedEvent(mService))
                                finish()
                            } else {
                                Toast.makeText(this@ServiceDetailActivity, "删除失败", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                })
                .negativeText("取消")
                .show()
    }

    private fun reportService(serviceId: String?) {
        val email = "support@mail.example"
        val subject = "举报服务"
        // The service id sits in a fixed block of the body; a null id is interpolated as the text
        // "null".
        val content = "== 请勿修改此段内容 ==\n      $serviceId\n===================\n\n请在此填写举报内容: \n\n"

        // ACTION_SENDTO with a mailto URI limits the targets to apps that handle mail, and the
        // chooser lets the user pick one.
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        emailIntent.putExtra(Intent.EXTRA_TEXT, content)

        val chooserIntent = Intent.createChooser(emailIntent, getString(R.string.me_email_choose))
        startActivity(chooserIntent)

    }

    private fun updateUI(service: Service) {
        mService = service
        val items = ArrayList<Any>()
        // Items go in a fixed order: desc entries, then a header string and one PriceItem per
        // sub-service, then a header and one PriceItem for urgent; for example, 2 desc entries, 3
        // sub-services and an urgent entry give 2 + 4 + 2 = 8 items.
        if ((service.desc?.size ?: 0) > 0) {
            service.desc?.forEach {
                items.add(it)
            }
        }
        // Each section is added only when present and non-empty, so a missing section leaves no
        // stray header.
        if ((service.extra?.subServices?.size ?: 0) > 0) {
            items.add("拓展服务")
            service.extra?.subServices?.forEach {
                items.add(PriceItem(it.name, it.price))
            }
        }
        if (service.extra?.urgent != null) {
            val urgent = service.extra.urgent
            items.add("加急服务")
            items.add(PriceItem("${urgent.number}${urgent.unit.toChineseUnit()}", urgent.price))
        }
        // The service itself goes to the adapter's header, separately from the list items.
        detailAdapter.headerData = service
        detailAdapter.setData(items)
        detailAdapter.notifyDataSetChanged()

        // The bar is hidden only for the owner; logged-out users see it, and its buttons send them
        // to the login screen.
        bottomBar.visibility = when {
            !AccountManager.getInstance().isLoggedIn -> LinearLayout.VISIBLE
            service.userId == getCurrentHBUser()?.userId -> LinearLayout.GONE
            else -> LinearLayout.VISIBLE
        }

        val imageId = when (service.isCollected) {
            true -> R.drawable.ic_collected
            else -> R.drawable.ic_collect
        }
        buttonMark.imageResource = imageId
    }

    @Subscribe
    fun serviceUpdate(serviceUpdate: ServiceChangedEvent) {
        // TextUtils.equals treats two null ids as equal, so a null-id event would match a null-id
        // service.
        if (!TextUtils.equals(mService.serviceId, serviceUpdate.service.serviceId)) {
            return
        }
        // After the check this id equals mService's, so the refetch updates the service on screen
        // with the server's current data.
        ApiClient.RetrofitProvider.createService(ServiceAPI::class.java)
                .fetchServiceDetail(serviceUpdate.service.serviceId)
                .enqueueWithBlock f@ { throwable, response, call ->
                    if (isFinishing || throwable != null || response?.body() == null) {
                        return@f
                    }
                    mService = response.body()
                    updateUI(mService)
                }
    }

}
