/*
 * Collects a service requirement from a form and posts it through RequirementAPI: a category from
 * a two-level spinner dialog, a deadline from a date picker, an owner, a budget, a description and
 * an optional cover image. ImagePickerUtil drives image picking, and its permission and activity
 * results are routed back through this fragment's callbacks. Each picked image becomes both a view
 * in coverContainer and an entry in mCoverFiles, with both inserted at index 0 so their positions
 * match. On submit, the fields are checked in order, the category text is split back into names
 * and resolved to ids, and the cover list is serialized into an extra JSON object. A successful
 * response opens SuccessActivity and finishes the host activity.
 */
package com.huaban.android.muse.fragments

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner

import com.afollestad.materialdialogs.MaterialDialog
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.huaban.android.muse.activities.SuccessActivity
import com.huaban.android.muse.models.api.Media
import com.huaban.android.muse.fragments.common.BaseFragment
import com.huaban.android.muse.utils.ImagePickerUtil
import com.huaban.android.muse.utils.ConfigManager
import com.huaban.android.muse.services.apis.RequirementAPI
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.extensions.loadUrl
import com.huaban.android.muse.adapters.CheckedSpinnerAdapter
import com.huaban.android.muse.R

import kotlinx.android.synthetic.main.fragment_submit_requirement.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import org.json.JSONArray
import org.json.JSONObject

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 服务需求提交
 */
class SubmitRequirementFragment : BaseFragment() {
    /**
     * Built lazily on first use with this fragment as host; the same instance must handle the pick
     * start, the permission result and the activity result.
     */
    private val mImagePickUtil: ImagePickerUtil by lazy { ImagePickerUtil(this) }

    /**
     * Kept in step with the cover views in coverContainer: deleting a cover removes the entry at
     * that view's child index, so insertions into both must use the same position.
     */
    private var mCoverFiles = arrayListOf<Media>()

    companion object {
        // With a value of 1, the add button is hidden once a cover exists and shows again after
        // that cover is deleted.
        private val MAX_COVER_COUNT = 1

        fun newInstance(): SubmitRequirementFragment {
            return SubmitRequirementFragment()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_submit_requirement

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initEvents()
    }

    /**
     * Only the picker's own permission request is forwarded; grant results for other request codes
     * are ignored here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == ImagePickerUtil.PERMISSION_REQUEST_CODE) {
            mImagePickUtil.onRequestPermissionsResult(grantResults)
        }
    }

    private fun initEvents() {
        coverAddImage.onClick {
            mImagePickUtil.startPickImage()
        }

        // Category Picker
        categoryContainer.onClick {
            // The dialog is shown first, and its spinners are filled after show() returns, using
            // the custom view the dialog holds.
            val dialog = MaterialDialog.Builder(context)
                    .title("请选择服务领域")
                    .customView(R.layout.dialog_category_picker, false)
                    .positiveText("确定")
                    .onPositive { materialDialog, dialogAction ->
                        val main = materialDialog.customView?.find<Spinner>(R.id.superCategorySpinner)!!.selectedItem as String
                        // Cast to a nullable String because the child spinner has no adapter, and
                        // so no selected item, when the parent has no children.
                        val sub = materialDialog.customView?.find<Spinner>(R.id.childCategorySpinner)?.selectedItem as String?
                        // A parent without children leaves the category as it was.
                        if (sub != null) categoryText.text = "$main - $sub"
                    }
                    .negativeText("取消")
                    .show()

            val supCategorySpinner = dialog.customView?.find<Spinner>(R.id.superCategorySpinner)!!
            val subCategorySpinner = dialog.customView?.find<Spinner>(R.id.childCategorySpinner)!!

            // The "全部" entry is left out of the parent choices.
            val superKeyList = ConfigManager.getAllSuperCategoryNames().filter { it != "全部" }
            val adapter = CheckedSpinnerAdapter(context, R.layout.spinner_checked_toolbar, superKeyList, supCategorySpinner)
            adapter.setDropDownViewResource(R.layout.spinner_toolbar_item)
            supCategorySpinner.adapter = adapter

            supCategorySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                // The child spinner is emptied, then filled only when the chosen parent has a
                // non-empty child list.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Clearing first keeps the previous parent's children from staying selectable
                    // when the new parent has none.
                    subCategorySpinner.adapter = null
                    // A map from parent name to its list of child names, looked up with the
                    // currently selected parent.
                    val subMap = ConfigManager.getAllSuperCategoryNamesWithSubNames()
                    val superKey = supCategorySpinner.selectedItem as String
                    subMap[superKey]?.let {
                        if (it.size > 0) {
                            val subAdapter = CheckedSpinnerAdapter(context, R.layout.spinner_checked_toolbar, it, subCategorySpinner)
                            subAdapter.setDropDownViewResource(R.layout.spinner_toolbar_item)
                            subCategorySpinner.adapter = subAdapter
                        }
                    }
                }

            }
        }

        // Time Picker
        timeContainer.onClick {
            // The picker opens on today's date in the device calendar.
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)

            DatePickerDialog(context, DatePickerDialog.OnDateSetListener { picker, selectedYear, selectedMonth, selectedDay ->
                // DatePicker months are zero-based
                timeText.text = "$selectedYear-${selectedMonth + 1}-$selectedDay"
            }, year, month, day).show()
        }

        // 提交
        mSubmitBtn.onClick {

            // The checks run in order and stop at the first failure: the category still equal to
            // its hint text, then an empty budget, then the time still equal to its hint. Owner
            // and description are not checked.
            if (categoryText.text == getString(R.string.requirement_submit_hint_category)) activity.toast("请选择需求分类")
            else if (TextUtils.isEmpty(mSubmitRequirementPrice.text.toString())) activity.toast("请填写项目预算")
            else timeText.text.toString().let { time ->

                if (getString(R.string.requirement_submit_hint_time) == time) activity.toast("请选择项目截止时间")
                else {
                    // The text was written as "main - sub" by the category dialog, so a value such
                    // as "A - B" splits into ["A", "B"], with first() giving the parent name and
                    // last() the child name for the id lookups.
                    val category = categoryText.text.split(" - ")
                    val mainCategory = ConfigManager.getCategoryIdByName(category.first())!!
                    val subCategory = ConfigManager.getSubCategoryIdByName(category.last())!!
                    // The date is parsed as midnight in the device time zone and sent in seconds.
                    val deadline = SimpleDateFormat("yyyy-MM-dd").parse(time).time / 1000

                    val extra = JSONObject()
                    // The covers are turned into JSON with Gson and reparsed as a JSONArray, so an
                    // empty list sends an empty "files" array.
                    extra.put("files", JSONArray(ApiClient.gson.toJson(mCoverFiles)))

                    ApiClient.create(RequirementAPI::class.java)
                            .submitRequirement(
                                    mainCategory,
                                    subCategory,
                                    ownerET.text.toString(),
                                    mSubmitRequirementPrice.text.toString(),
                                    serviceDesc.text.toString(),
                                    deadline,
                                    extra)
                            .enqueueWithBlock { throwable, response, call ->
                                if (isAdded && throwable == null && response?.isSuccessful == true) {
                                    // Reached only when the call succeeded and the fragment is
                                    // still attached; a failure shows a message instead.
                                    SuccessActivity.start(activity, "完成", "提交成功", "", "我们已经收到了您的需求,\n稍后美思经纪人会联系您沟通后续事宜。", "完成")
                                    // The host activity is finished right after the success screen
                                    // starts, with a slide transition replacing the default
                                    // animation.
                                    activity!!.finish()
                                    activity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                                } else if (isAdded) activity.toast("提交失败")
                            }
                }
            }
        }
    }

    /**
     * Only results for the picker's request code that carry an Intent are handled, so a pick that
     * returns no data adds nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ImagePickerUtil.REQUEST_CODE && data != null)
            mImagePickUtil.pickedCallback(data.data) { media, fileName ->
                addCover(media)
            }
    }

    private fun addCover(media: Media) {
        // Each cover is a 64dp square with 16dp of space to its right.
        val layoutParam = LinearLayout.LayoutParams(activity.dip(64), activity.dip(64))
        layoutParam.rightMargin = activity.dip(16)
        val coverView = SimpleDraweeView(context)
        coverView.hierarchy.roundingParams = RoundingParams.fromCornersRadius(4f)
        coverView.hierarchy.setPlaceholderImage(R.drawable.bg_image_place_holder)

        // Tapping a cover asks for confirmation; on confirm, the view's current index is read
        // before removal, so the matching media entry is dropped first and the view after it.
        coverView.onClick {
            MaterialDialog.Builder(context)
                    .title("确认删除")
                    .content("确定要删除图片吗?")
                    .positiveText("确定")
                    .onPositive { materialDialog, dialogAction ->
                        mCoverFiles.removeAt(coverContainer.indexOfChild(coverView))
                        coverContainer.removeView(coverView)
                        triggerAddImageVisible()
                    }
                    .negativeText("取消")
                    .show()
        }


        // Inserting at 0 puts the newest cover first in both the container and mCoverFiles,
        // keeping the index used for deletion valid.
        coverContainer.addView(coverView, 0, layoutParam)
        mCoverFiles.add(0, media)
        triggerAddImageVisible()
        // The image is loaded after the view is attached; the placeholder shows until it arrives.
        coverView.loadUrl(media.squareNormalUrl())
    }

    private fun triggerAddImageVisible() {
        // At or above the limit the add button is removed from layout (GONE); below the limit it
        // is shown.
        if (mCoverFiles.size >= MAX_COVER_COUNT) {
            coverAddImage.visibility = View.GONE
        } else {
            coverAddImage.visibility = View.VISIBLE
        }
    }
}
