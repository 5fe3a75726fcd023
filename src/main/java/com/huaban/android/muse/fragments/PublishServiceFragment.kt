/*
 * Shows a form for publishing a new service or editing an existing one, then sends it to the
 * server. An optional Service passed as JSON in the arguments switches the form into edit mode:
 * fillServiceData copies its fields into the views. Covers, sub-service rows and description items
 * are kept in fields that mirror the views added at runtime. The submit handler reads every input,
 * validates it and builds a Service, then calls postService or editService depending on the mode.
 * Results from the image picker and the description editor come back through onActivityResult and
 * update those fields.
 */
package com.huaban.android.muse.fragments

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.reflect.TypeToken
import com.huaban.android.muse.R
import com.huaban.android.muse.activities.ServiceDescActivity
import com.huaban.android.muse.activities.ServiceDetailActivity
import com.huaban.android.muse.activities.WebViewActivity
import com.huaban.android.muse.adapters.CheckedSpinnerAdapter
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.extensions.allKeyUnits
import com.huaban.android.muse.extensions.allReadableUnits
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.extensions.getCurrentHBUser
import com.huaban.android.muse.extensions.getCurrentMuseUser
import com.huaban.android.muse.extensions.loadUrl
import com.huaban.android.muse.fragments.common.BaseFragment
import com.huaban.android.muse.models.api.CompleteIn
import com.huaban.android.muse.models.api.Extra
import com.huaban.android.muse.models.api.Media
import com.huaban.android.muse.models.api.Service
import com.huaban.android.muse.models.api.ServiceDesc
import com.huaban.android.muse.models.api.SubService
import com.huaban.android.muse.models.api.Urgent
import com.huaban.android.muse.models.api.toJsonString
import com.huaban.android.muse.models.api.toService
import com.huaban.android.muse.services.apis.ServiceAPI
import com.huaban.android.muse.utils.ConfigManager
import com.huaban.android.muse.utils.ImagePickerUtil
import com.huaban.android.muse.utils.event.ServiceChangedEvent

import me.gujun.android.taggroup.TagGroup

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.support.v4.dip
import org.jetbrains.anko.support.v4.toast

class PublishServiceFragment : BaseFragment() {
    companion object {
        /**
         * Argument key for the service JSON; when a new service is being created, the stored value
         * is null.
         */
        val EXTRA_SERVICE = "extra_service"
        /**
         * Number of covers at which the add-cover button is hidden.
         */
        private val MAX_COVER_COUNT = 1
        /**
         * Serializes the service with toJsonString so it fits in a Bundle; mService decodes it
         * again with toService.
         */
        fun newInstance(service: Service?): PublishServiceFragment {
            val fragment = PublishServiceFragment()
            val argument = Bundle()
            argument.putString(EXTRA_SERVICE, if (service != null) service.toJsonString() else null)

            fragment.arguments = argument
            return fragment
        }
    }

    /**
     * The service being edited, decoded once from the argument JSON; null when no argument or no
     * JSON was given.
     */
    private val mService: Service? by lazy {
        if (arguments != null && arguments.getString(EXTRA_SERVICE) != null) {
            arguments.getString(EXTRA_SERVICE).toService()
        } else {
            null
        }
    }

    /**
     * Edit mode holds exactly when a service was passed in; this decides both how the form is
     * filled and which API call submit makes.
     */
    private val mIsEditMode: Boolean by lazy {
        mService != null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_publish
    }

    /**
     * Spinners and listeners are set up before the data is filled in, so fillServiceData can set
     * spinner positions on spinners that already have adapters.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initSpinners()
        initEvents()

        if (mIsEditMode) {
            fillServiceData()
        } else {
            refreshServiceDesc()
        }

        // After 100 ms, once the filled-in views have been added, the scroll view is moved back to
        // the top.
        this@PublishServiceFragment.view.findViewById<ScrollView>(R.id.publishScrollView).postDelayed({
            this@PublishServiceFragment.view.findViewById<ScrollView>(R.id.publishScrollView).smoothScrollTo(0, 0)
        }, 100L)
    }

    /**
     * Created on first use, bound to this fragment, so permission and activity results can be
     * routed back to the same instance.
     */
    private val mImagePickUtil: ImagePickerUtil by lazy {
        ImagePickerUtil(this@PublishServiceFragment)
    }

    /**
     * Both spinners share the same time-unit list and default selection; see setupSpinner.
     */
    private fun initSpinners() {
        setupSpinner(view.findViewById<Spinner>(R.id.circleSpinner))
        setupSpinner(view.findViewById<Spinner>(R.id.urgentUnitSpinner))
    }

    /**
     * Fills the form with mService and returns early when there is none. Covers, sub-service rows
     * and descriptions go into the same fields that a new entry would use, so submit reads edited
     * and new data in the same way.
     */
    private fun fillServiceData() {
        val service = mService ?: return
        service.cover?.forEach { addCover(it) }
        service.extra?.subServices?.forEach {
            addSubServiceContainer(it.name, it.price)
        }

        serviceDescList = service.desc
        view.findViewById<EditText>(R.id.serviceNameET).setText(service.name)
        refreshServiceDesc()

        // The area text uses the "domain - subcategory" form that submit later splits on " - ".
        view.findViewById<TextView>(R.id.areaText).text = "${ConfigManager.getDomainNameById(service.category!!)} - ${ConfigManager.getCategoryNameById(service.subCategory!!)}"
        if (service.tags != null) {
            view.findViewById<TagGroup>(R.id.tagET).setTags(service.tags)
        }
        view.findViewById<EditText>(R.id.circleET).setText("${service.completeIn?.number}")
        val units = allKeyUnits()
        // The position in allKeyUnits is used directly as the spinner position, so the spinner's
        // string array must list units in the same order.
        view.findViewById<Spinner>(R.id.circleSpinner).setSelection(units.indexOf(service.completeIn?.unit))
        view.findViewById<EditText>(R.id.priceET).setText("${service.price}")
        view.findViewById<EditText>(R.id.unitET).setText(service.unit)

        val urgent = service.extra?.urgent
        if (urgent != null) {
            view.findViewById<EditText>(R.id.urgentPriceET).setText("${urgent.price}")
            // Same index mapping as for the cycle spinner, applied to the urgent unit.
            view.findViewById<Spinner>(R.id.urgentUnitSpinner).setSelection(allKeyUnits().indexOf(urgent.unit), true)
            view.findViewById<EditText>(R.id.urgentTimeET).setText("${urgent.number}")
        }
    }

    /**
     * Rebuilds the description preview row from serviceDescList. At most three previews are shown,
     * and a "more" icon stands in for the fourth item. For example, with 5 items, indices 0 to 2
     * become previews, index 3 becomes the icon and index 4 is skipped. A null or empty list shows
     * the empty placeholder layout instead.
     */
    private fun refreshServiceDesc() {
        val layout = view.findViewById<LinearLayout>(R.id.serviceDescContainer)
        // Cleared first because this runs again every time the description editor returns a new
        // list.
        layout.removeAllViews()
        if ((serviceDescList?.size ?: 0) > 0) {
            serviceDescList?.forEachIndexed { index, desc ->
                if (index > 3) return@forEachIndexed

                if (index == 3) {
                    val moreIB = ImageView(context)
                    moreIB.setImageResource(R.drawable.ic_more)
                    layout.addView(moreIB)
                    return@forEachIndexed
                }

                // Each preview is a 92dp square with an 8dp gap after it.
                val layoutParams = LinearLayout.LayoutParams(dip(92), dip(92))
                layoutParams.marginEnd = dip(8)

                // An item is shown as text, as an image, or both, depending on isText and isImage.
                if (desc.isText()) {
                    val textView = TextView(context)
                    textView.setBackgroundResource(R.drawable.bg_square_white)
                    textView.text = desc.text
                    textView.ellipsize = TextUtils.TruncateAt.END
                    textView.layoutParams = layoutParams
                    textView.setPadding(dip(8), dip(8), dip(8), dip(8))

                    layout.addView(textView)
                }

                if (desc.isImage()) {
                    val avatar = SimpleDraweeView(context)
                    avatar.hierarchy.roundingParams = RoundingParams().setCornersRadius(dip(2).toFloat())
                    avatar.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP
                    avatar.hierarchy.setPlaceholderImage(R.drawable.bg_image_place_holder)
                    avatar.layoutParams = layoutParams
                    avatar.loadUrl(desc.image?.avatarBiggerUrl())
                    layout.addView(avatar)
                }
            }
        } else {
            // Inflated against the container for its layout params but attached by hand, which is
            // why attachToRoot is false.
            val emptyView = LayoutInflater.from(context).inflate(R.layout.empty_service_des, layout, false)
            layout.addView(emptyView)
        }
    }

    /**
     * Gives a spinner the service_time_units array through CheckedSpinnerAdapter and selects
     * position 2 by default.
     */
    private fun setupSpinner(spinner: Spinner) {
        val categoryAdapter = CheckedSpinnerAdapter(context, R.layout.spinner_checked_toolbar, resources.getStringArray(R.array.service_time_units).toList(), spinner)
        categoryAdapter.setDropDownViewResource(R.layout.spinner_toolbar_item)
        spinner.adapter = categoryAdapter
        spinner.setSelection(2, true)
    }

    /**
     * Forwards only the image picker's permission request code to the picker helper.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == ImagePickerUtil.PERMISSION_REQUEST_CODE) {
            mImagePickUtil.onRequestPermissionsResult(grantResults)
        }
    }

    private fun initEvents() {
        // picker
        view.findViewById<ImageView>(R.id.coverAddImage).setOnClickListener {
            mImagePickUtil.startPickImage()
        }

        // go to price tip activity
        view.findViewById<ImageView>(R.id.priceTipIcon).setOnClickListener {
            WebViewActivity.start("https://service.example/api/v1/wiki/faq#fees", context)
        }

        // category
        view.findViewById<FrameLayout>(R.id.areaContainer).setOnClickListener {
            val dialog = MaterialDialog.Builder(context)
                    .title("请选择服务领域")
                    .customView(R.layout.dialog_category_picker, false)
                    .positiveText("确定")
                    .onPositive { materialDialog, dialogAction ->
                        val superSpinner = materialDialog.customView!!.findViewById<Spinner>(R.id.superCategorySpinner)
                        val superSelected = superSpinner.selectedItem as String

                        val secondSpinner = materialDialog.customView?.findViewById<Spinner>(R.id.childCategorySpinner)
                        val secondSelected = secondSpinner?.selectedItem as String?

                        // A super category without sub names leaves the area as it was.
                        if (secondSelected != null) view.findViewById<TextView>(R.id.areaText).text = "$superSelected - $secondSelected"
                    }
                    .negativeText("取消")
                    .show()

            // The spinners are looked up after show(), on the dialog's custom view, so their
            // adapters are set while the dialog is already visible.
            val superSpinner = dialog.customView!!.findViewById<Spinner>(R.id.superCategorySpinner)
            val secondSpinner = dialog.customView!!.findViewById<Spinner>(R.id.childCategorySpinner)

            val superCategoryNames = ConfigManager.getAllSuperCategoryNames()
            val publishableCategory = arrayListOf<String>()

            // The user's own categories decide which domains can be published in; each one
            // contributes the domain ids from getDomainPublishableCategories.
            val user = getCurrentMuseUser(realm)
            if (user?.category != null && user.category?.size != 0) {
                user.category?.forEach { category ->
                    ConfigManager.getDomainPublishableCategories(category.value)?.let {
                        publishableCategory.addAll(it)
                    }
                }

                // A super name is kept only if its domain id is in the publishable list; the "全部"
                // entry is always dropped. If the user's categories yield ids [1, 3], only the
                // names that map to 1 or 3 remain.
                val finalCategories = superCategoryNames.filter { it != "全部" }.filter {
                    publishableCategory.indexOf(ConfigManager.getDomainIdByName(it)) != -1
                }

                val categoryAdapter = CheckedSpinnerAdapter(context, R.layout.spinner_checked_toolbar, finalCategories, superSpinner)
                categoryAdapter.setDropDownViewResource(R.layout.spinner_toolbar_item)
                superSpinner.adapter = categoryAdapter
                superSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: AdapterView<*>?) {}

                    // The child spinner is rebuilt on every super category selection. If the
                    // selected super category has no sub names, it is left empty.
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // The adapter is cleared first so a stale subcategory list never stays in
                        // place for the new domain.
                        secondSpinner.adapter = null
                        val allNames = ConfigManager.getAllSuperCategoryNamesWithSubNames()
                        val superCategoryName = superSpinner.selectedItem as String
                        val list = allNames[superCategoryName]
                        if (list != null && list.size > 0) {
                            val secondCategoryAdapter = CheckedSpinnerAdapter(context, R.layout.spinner_checked_toolbar, list, secondSpinner)
                            secondCategoryAdapter.setDropDownViewResource(R.layout.spinner_toolbar_item)
                            secondSpinner.adapter = secondCategoryAdapter
                        }
                    }

                }
            } else {
                // Without user categories, the super spinner gets no adapter and a toast asks the
                // user to set their areas first.
                toast("请先设置您的领域")
                return@setOnClickListener
            }
        }

        // add sub service
        view.findViewById<LinearLayout>(R.id.subServiceAdd).setOnClickListener {
            // Adds an empty row; addSubServiceContainer hides this button once five rows exist.
            addSubServiceContainer()
        }

        view.findViewById<LinearLayout>(R.id.serviceDescContainer).setOnClickListener {
            // Passes the current descriptions so the editor starts from them; the edited list
            // comes back under REQUEST_CODE_EDIT_DESC.
            ServiceDescActivity.start(this, serviceDescList)
        }

        // submit
        view.findViewById<Button>(R.id.submitBtn).setOnClickListener {
            // Each check below shows a toast and stops the submit at the first failing field, so
            // nothing is sent until every check passes.
            if (coverFiles.size < 1) {
                Toast.makeText(context, "请至少选择一张封面", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // name
            val name = view.findViewById<EditText>(R.id.serviceNameET).text.toString()
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(context, "服务名称不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // area
            val fullCategoryName = view.findViewById<TextView>(R.id.areaText).text.toString()
            // The area text only contains " - " once a category has been picked or filled in from
            // an existing service.
            if (!fullCategoryName.contains(" - ")) {
                Toast.makeText(context, "请选择服务领域", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // For example, "Design - Logo" splits into ["Design", "Logo"]; first gives the domain
            // name and last gives the subcategory name.
            val fullCategoryNames = fullCategoryName.split(" - ")
            val firstCategoryName = fullCategoryNames.first()
            val secondCategoryName = fullCategoryNames.last()

            // tags
            val tags = view.findViewById<TagGroup>(R.id.tagET).tags.toList()
            val circleStr = view.findViewById<EditText>(R.id.circleET).text.toString()
            if (TextUtils.isEmpty(circleStr)) {
                Toast.makeText(context, "项目所需时间不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            val timeUnit = view.findViewById<Spinner>(R.id.circleSpinner).selectedItem as String
            // Maps the shown unit name back to its key by shared index: the position in
            // allReadableUnits is looked up in allKeyUnits.
            val completeIn = CompleteIn(circleStr.toInt(), allKeyUnits()[allReadableUnits().indexOf(timeUnit)])

            // price
            val priceStr = view.findViewById<EditText>(R.id.priceET).text.toString()
            if (TextUtils.isEmpty(priceStr)) {
                Toast.makeText(context, "价格不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val unit = view.findViewById<EditText>(R.id.unitET).text.toString()

            // Units of more than 4 characters are rejected.
            if (unit.length > 4) {
                Toast.makeText(context, "价格单位不能超过4个字符", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // sub services
            val subServices = arrayListOf<SubService>()
            // Any row with an empty name or price aborts the whole submit, so rows cannot be left
            // half filled.
            subServiceViews.forEach {
                val serviceName = it.findViewById<EditText>(R.id.subServiceNameET).text.toString()
                val servicePrice = it.findViewById<EditText>(R.id.subServicePriceET).text.toString()
                if (!serviceName.isEmpty() && !servicePrice.isEmpty()) {
                    // The empty string and 0 fill the SubService fields that this form does not
                    // collect.
                    subServices.add(SubService(serviceName, "", servicePrice.toDouble(), 0))
                } else {
                    toast("请完整填写拓展服务的名称和价格")
                    return@setOnClickListener
                }
            }

            // urgents
            val urgentTime = view.findViewById<EditText>(R.id.urgentTimeET).text.toString()
            val urgentPrice = view.findViewById<EditText>(R.id.urgentPriceET).text.toString()
            var urgent: Urgent? = null
            // Urgent settings are optional, but time and price must be given together: both filled
            // builds an Urgent, both empty leaves it null, and only one filled is rejected.
            if (!urgentTime.isEmpty() && !urgentPrice.isEmpty()) {
                val urgentUnitName = view.findViewById<Spinner>(R.id.urgentUnitSpinner).selectedItem as String
                val urgentUnit = allKeyUnits()[allReadableUnits().indexOf(urgentUnitName)]
                urgent = Urgent(urgentUnit, urgentPrice.toDouble(), urgentTime.toInt())
            } else if (!urgentTime.isEmpty() || !urgentPrice.isEmpty()) {
                Toast.makeText(context, "若需加急服务,所需时间和价格必须填写完整", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The cover list is stored both in extra and directly on the Service.
            val extra = Extra(coverFiles, subServices, urgent, false)

            val hbUser = getCurrentHBUser()!!
            val userId = hbUser.userId

            // Creation time in whole seconds since the epoch.
            val time = System.currentTimeMillis() / 1000

            // Category names are turned back into ids through ConfigManager; the description list
            // is sent as it is currently held.
            val service = Service(coverFiles, tags, null, extra, completeIn, null, userId, name, ConfigManager.getDomainIdByName(firstCategoryName)!!, ConfigManager.getSubCategoryIdByName(secondCategoryName)!!, unit, priceStr.toDouble(), serviceDescList, null, 0, 0, false, time)

            val apiService = ApiClient.RetrofitProvider.createService(ServiceAPI::class.java)

            if (mIsEditMode) {
                // edit
                val serviceId = mService?.serviceId!!

                // Edits go to the existing service id; the callback's t is non-null on failure.
                apiService.editService(serviceId, service).enqueueWithBlock { t, response, _ ->
                    if (!isAdded) {
                        return@enqueueWithBlock
                    }
                    if (t == null) {
                        Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show()
                        // The built Service carries the edited id before it is posted, so
                        // listeners can match it to the service they show.
                        EventBus.getDefault().post(ServiceChangedEvent(service.copy(serviceId = serviceId)))
                        activity.finish()
                    } else {
                        Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                // publish
                apiService.postService(service).enqueueWithBlock { t, response, _ ->
                    if (!isAdded) {
                        return@enqueueWithBlock
                    }
                    if (t == null) {
                        // A call without an error but with no body is still shown as a failure.
                        if (response != null && response.body() != null) {
                            Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show()

                            val intent = Intent(this@PublishServiceFragment.activity, ServiceDetailActivity::class.java)
                            intent.putExtra(ServiceDetailActivity.KEY_SERVICE, response.body().toJsonString())
                            this@PublishServiceFragment.activity.startActivity(intent)

                            activity.finish()
                        } else {
                            Toast.makeText(context, "发布失败", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        toast("发布失败")
                    }
                }
            }
        }
    }

    /**
     * Cover media in the same order as the image views in coverContainer; both insert new items at
     * index 0 so positions match.
     */
    private val coverFiles = arrayListOf<Media>()
    /**
     * Sub-service row views in the order they were added; submit reads its sub-services from
     * these.
     */
    private val subServiceViews = arrayListOf<View>()
    /**
     * Current descriptions; replaced from the existing service or from the description editor's
     * result.
     */
    private var serviceDescList: List<ServiceDesc>? = listOf()

    /**
     * Adds one sub-service row, optionally prefilled. A price of 0.0 leaves the price field empty
     * so a new row shows no value.
     */
    private fun addSubServiceContainer(desc: String = "", price: Double? = 0.0) {
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.topMargin = dip(16)
        val container = view.findViewById<LinearLayout>(R.id.subServiceContainer)
        // This local view shadows the fragment's view; the fragment's own views are reached
        // through this@PublishServiceFragment.
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_publish_subservice, container, false)
        // Deleting removes the row from both the list and the container, keeping the two in step,
        // and may show the add button again.
        view.findViewById<ImageView>(R.id.subServiceDeleteIV).setOnClickListener {
            subServiceViews.remove(view)
            this@PublishServiceFragment.view.findViewById<LinearLayout>(R.id.subServiceContainer).removeView(view)
            updateSubServiceAddVisibilityState()
        }

        if (price != 0.0) {
            view.findViewById<EditText>(R.id.subServicePriceET).setText("$price")
        }
        view.findViewById<EditText>(R.id.subServiceNameET).setText(desc)

        // Inserted before the container's last child, so new rows go above that last view.
        this@PublishServiceFragment.view.findViewById<LinearLayout>(R.id.subServiceContainer).addView(view, container.childCount - 1, layoutParams)
        subServiceViews.add(view)
        updateSubServiceAddVisibilityState()
    }

    /**
     * Rows are capped at five by hiding the add button once the count reaches five.
     */
    private fun updateSubServiceAddVisibilityState() {
        if (subServiceViews.size >= 5) {
            view.findViewById<LinearLayout>(R.id.subServiceAdd).visibility = View.GONE
        } else {
            view.findViewById<LinearLayout>(R.id.subServiceAdd).visibility = View.VISIBLE
        }
    }

    /**
     * Routes results by request code: picked images become covers, and an edited description list
     * replaces serviceDescList.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == ImagePickerUtil.REQUEST_CODE) {
            if (data != null) {
                // The picker helper turns the returned Uri into a Media and calls back with it;
                // the display name is not used.
                mImagePickUtil.pickedCallback(data.data) {
                    media, displayName ->
                    addCover(media)
                }
            }
        } else if (requestCode == ServiceDescActivity.REQUEST_CODE_EDIT_DESC) {
            if (data != null) {
                // A TypeToken is needed so Gson can build a List<ServiceDesc> rather than a raw
                // list.
                serviceDescList = ApiClient.RetrofitProvider.gson.fromJson<List<ServiceDesc>>(data.getStringExtra(ServiceDescActivity.KEY_DESC_LIST), object : TypeToken<List<ServiceDesc>>() {}.type)
                refreshServiceDesc()
            }
        }
    }


    /**
     * Adds a 64dp rounded cover thumbnail at the front of the row and the media at the front of
     * coverFiles. Tapping a thumbnail asks for confirmation before it is removed.
     */
    private fun addCover(media: Media) {
        val layoutParams = LinearLayout.LayoutParams(dip(64), dip(64))
        layoutParams.rightMargin = dip(16)
        val imageView = SimpleDraweeView(context)
        imageView.hierarchy.roundingParams = RoundingParams.fromCornersRadius(4.0f)
        imageView.hierarchy.setPlaceholderImage(R.drawable.bg_image_place_holder)
        imageView.setOnClickListener {
            MaterialDialog.Builder(context)
                    .title("确认删除")
                    .content("确定要删除图片吗?")
                    .positiveText("确定")
                    .onPositive { materialDialog, dialogAction ->
                        this@PublishServiceFragment.coverFiles.removeAt(view.findViewById<LinearLayout>(R.id.coverContainer).indexOfChild(imageView))
                        view.findViewById<LinearLayout>(R.id.coverContainer).removeView(imageView)

                        updateCoverAddVisibilityState()
                    }
                    .negativeText("取消")
                    .show()
        }
        view.findViewById<LinearLayout>(R.id.coverContainer).addView(imageView, 0, layoutParams)
        coverFiles.add(0, media)
        updateCoverAddVisibilityState()

        imageView.loadUrl(media.squareNormalUrl())
    }

    /**
     * With MAX_COVER_COUNT at 1, the add button hides as soon as one cover exists and returns when
     * it is deleted.
     */
    private fun updateCoverAddVisibilityState() {
        if (coverFiles.size >= MAX_COVER_COUNT) {
            view.findViewById<ImageView>(R.id.coverAddImage).visibility = View.GONE
        } else {
            view.findViewById<ImageView>(R.id.coverAddImage).visibility = View.VISIBLE
        }
    }
}
