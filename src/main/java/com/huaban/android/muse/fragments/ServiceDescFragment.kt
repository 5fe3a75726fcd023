/*
 * Lets the user edit an ordered list of text and image description entries, which arrives as a
 * JSON argument and goes back to the hosting activity as JSON. The preview adapter's callbacks
 * record a target position and a replace flag, then open the image picker or a text dialog. Those
 * results come back through onFileUploaded or onTextInputFinished, which change the single shared
 * list. refreshData then pushes that list to both adapters. Sort mode swaps which of two recycler
 * views is visible. The lazy adapters and sort callback read this.view, so they must first be used
 * after the view exists.
 */
package com.huaban.android.muse.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.reflect.TypeToken
import com.huaban.android.muse.R
import com.huaban.android.muse.activities.BaseActivity
import com.huaban.android.muse.activities.ServiceDescActivity
import com.huaban.android.muse.adapters.ServiceDescAdapter
import com.huaban.android.muse.adapters.ServiceDescSortAdapter
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.extensions.insertNavigationbarToTop
import com.huaban.android.muse.fragments.common.BaseFragment
import com.huaban.android.muse.models.api.Media
import com.huaban.android.muse.models.api.ServiceDesc
import com.huaban.android.muse.ui.GridSpacingItemDecoration
import com.huaban.android.muse.utils.ImagePickerUtil
import com.malinskiy.superrecyclerview.SuperRecyclerView
import org.jetbrains.anko.dip
import org.jetbrains.anko.toast

class ServiceDescFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_desc_list

    private val descListLazy by lazy {
        // Parsed once, on first access, from the fragment arguments; if that argument is absent,
        // `!!` throws. The same list object is handed to both adapters in refreshData.
        ApiClient.RetrofitProvider.gson.fromJson<MutableList<ServiceDesc>>(arguments!!.getString(ServiceDescActivity.KEY_DESC_LIST), object : TypeToken<MutableList<ServiceDesc>>() {}.type)
    }
    private val imagePickUtilLazy by lazy {
        ImagePickerUtil(this)
    }
    /**
     * Stores the slot and the replace flag before picking, because the picked image only returns
     * later via onActivityResult, where onFileUploaded reads them. The trailing Unit gives the
     * lambda the type (Boolean, Int) -> Unit.
     */
    private val imageCallbackLazy by lazy {
        { replace: Boolean, position: Int ->
            this.insertPosition = position
            this.isReplace = replace
            getImagePickUtilInstance().startPickImage()
            Unit
        }
    }
    /**
     * The dialog is prefilled with the entry's current text, and its result reaches
     * onTextInputFinished, which uses the position and flag stored here.
     */
    private val textCallbackLazy by lazy {
        { replace: Boolean, position: Int, text: String ->
            this.insertPosition = position
            this.isReplace = replace
            showInputDialog(text)
        }
    }
    /**
     * Removes by index with no bounds check, so an out-of-range position throws.
     */
    private val deleteCallbackLazy by lazy {
        { position: Int ->
            getDescListInstance().removeAt(position)
            refreshData()
        }
    }
    /**
     * Entering sort mode only swaps visibility and sets the flag; the new order is copied back in
     * onDoneClicked.
     */
    private val sortCallbackLazy by lazy {
        { _: Unit ->
            this.view!!.findViewById<SuperRecyclerView>(R.id.mDescListRV).visibility = View.GONE
            this.view!!.findViewById<SuperRecyclerView>(R.id.mDesListSortRV).visibility = View.VISIBLE
            this.isInSorting = true
        }
    }
    private val previewAdapterLazy by lazy {
        ServiceDescAdapter(context!!, getOnInsertImageCallbackInstance(), getOnInsertTextCallbackInstance(), getOnItemDeleteCallbackInstance(), getSortCallbackInstance())
    }
    private val sortAdapterLazy by lazy {
        // Built from the inner recyclerView of the sort list, so it cannot be created before
        // onViewCreated.
        ServiceDescSortAdapter(context!!, this.view!!.findViewById<SuperRecyclerView>(R.id.mDesListSortRV).recyclerView)
    }
    /**
     * Index where the next text or image entry goes; it can exceed the list size, and the insert
     * code clamps it.
     */
    private var insertPosition = 0
    /**
     * When true, the entry at insertPosition is removed before the new one is inserted.
     */
    private var isReplace = false
    /**
     * Decides whether the done button commits the sort order or returns the list.
     */
    private var isInSorting = false

    companion object {
        /**
         * Stores the JSON under the key that descListLazy reads back.
         */
        fun newInstance(descListJsonString: String): ServiceDescFragment {
            val fragment = ServiceDescFragment()
            val args = Bundle()
            args.putString(ServiceDescActivity.KEY_DESC_LIST, descListJsonString)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Both init steps look views up through this.view, so they run only after super has attached
     * it.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar()
        initRecyclerView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Acts on any Intent returned under the picker's request code. The media from
        // pickedCallback is then inserted as an image entry.
        if (requestCode == ImagePickerUtil.REQUEST_CODE && data != null) {
            getImagePickUtilInstance().pickedCallback(data.data!!) { media, fileName ->
                this.onFileUploaded(media)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forwards grant results for the picker's permission request only.
        if (requestCode == ImagePickerUtil.PERMISSION_REQUEST_CODE) {
            getImagePickUtilInstance().onRequestPermissionsResult(grantResults)
        }
    }

    private fun initRecyclerView() {
        this.view!!.findViewById<SuperRecyclerView>(R.id.mDescListRV).run {
            setLayoutManager(LinearLayoutManager(this@ServiceDescFragment.context))
            // A single-span decoration with 8 dp converted to pixels by dip.
            addItemDecoration(GridSpacingItemDecoration(1, this@ServiceDescFragment.activity!!.dip(8), true))
            adapter = getPreviewAdapter()
            // Also creates the sort adapter lazily through refreshData, which is valid because the
            // view now exists.
            refreshData()
        }
        this.view!!.findViewById<SuperRecyclerView>(R.id.mDesListSortRV).run {
            setLayoutManager(LinearLayoutManager(this@ServiceDescFragment.context))
            addItemDecoration(GridSpacingItemDecoration(1, this@ServiceDescFragment.activity!!.dip(8), true))
            adapter = getSortAdapter()
        }
    }

    private fun refreshData() {
        this.getPreviewAdapter().setData(getDescListInstance())
        // The header shows (true) when the list has no image, for example two text entries. It is
        // hidden (null) once any image is present.
        this.getPreviewAdapter().headerData = if (isHideHeader()) null else true
        this.getPreviewAdapter().notifyDataSetChanged()
        // The sort adapter receives the list but is not notified here.
        this.getSortAdapter().setData(getDescListInstance())
    }

    private fun isHideHeader(): Boolean {
        // An empty list yields false, because hasImageInList also returns false for it.
        return this.getDescListInstance().size != 0 && hasImageInList()
    }

    private fun hasImageInList(): Boolean {
        for (desc in this.getDescListInstance()) {
            if (desc.isImage()) {
                return true
            }
        }
        return false
    }

    private fun initToolbar() {
        this.view!!.findViewById<LinearLayout>(R.id.mDescListRootView).insertNavigationbarToTop(activity as BaseActivity, "服务描述", R.menu.menu_done, Toolbar.OnMenuItemClickListener {
            onDoneClicked()
            true
        })
    }

    /**
     * Cases are checked in order, so in sort mode done always commits the sort even without
     * images.
     */
    private fun onDoneClicked() {
        when {
            this.isInSorting -> {
                // The list is cleared and refilled in place so the same object stays shared with
                // the adapters.
                getDescListInstance().clear()
                getDescListInstance().addAll(this.getSortAdapter().data)
                refreshData()
                this.view!!.findViewById<SuperRecyclerView>(R.id.mDescListRV).visibility = View.VISIBLE
                this.view!!.findViewById<SuperRecyclerView>(R.id.mDesListSortRV).visibility = View.GONE
                this.isInSorting = false
            }
            // At least one image entry is required before the list can be returned.
            !this.hasImageInList() -> this.activity!!.toast(R.string.desc_list_no_image_tip)
            else -> {
                val data = Intent().apply {
                    // Serialized with the same Gson instance and key used to parse it, so the
                    // caller reads it back the same way.
                    putExtra(ServiceDescActivity.KEY_DESC_LIST, ApiClient.RetrofitProvider.gson.toJson(getDescListInstance()))
                }
                this@ServiceDescFragment.activity!!.run {
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
        }
    }

    private fun showInputDialog(initialText: String) {
        // A multi-line text input; the entered text goes to onTextInputFinished when confirmed.
        MaterialDialog.Builder(this.context!!)
                .inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .input(getString(R.string.desc_list_insert_text_hint), initialText) { dialog, input ->
                    onTextInputFinished(input.toString())
                }
                .show().inputEditText?.run {
                    // Lets the field grow from 5 to 10 visible lines instead of one.
                    setSingleLine(false)
                    setMinLines(5)
                    maxLines = 10
                }
    }

    private fun onFileUploaded(media: Media) {
        val serviceDesc = ServiceDesc(ServiceDesc.TYPE_IMAGE, null, media, null)
        // The old entry is removed only when the index is in range, so replace at an invalid slot
        // acts as a plain insert.
        if (this.isReplace && this.insertPosition >= 0 && this.insertPosition < this.getDescListInstance().size) {
            this.getDescListInstance().removeAt(this.insertPosition)
        }
        when {
            // With three entries, replacing at 2 removes index 2, leaving size 2; since 2 >= 2 the
            // new entry is appended, back in the same slot. A plain insert at 5 with size 3 is
            // likewise appended.
            this.insertPosition <= 0 -> this.getDescListInstance().add(0, serviceDesc)
            this.insertPosition >= this.getDescListInstance().size -> this.getDescListInstance().add(serviceDesc)
            else -> this.getDescListInstance().add(this.insertPosition, serviceDesc)
        }
        this.refreshData()
    }

    private fun onTextInputFinished(text: String) {
        // Follows the same replace-then-clamp steps as onFileUploaded, but builds a text entry.
        val serviceDesc = ServiceDesc(ServiceDesc.TYPE_TEXT, text, null, null)
        if (this.isReplace && this.insertPosition >= 0 && this.insertPosition < this.getDescListInstance().size) {
            this.getDescListInstance().removeAt(this.insertPosition)
        }
        when {
            this.insertPosition <= 0 -> this.getDescListInstance().add(0, serviceDesc)
            this.insertPosition >= this.getDescListInstance().size -> this.getDescListInstance().add(serviceDesc)
            else -> this.getDescListInstance().add(this.insertPosition, serviceDesc)
        }
        this.refreshData()
    }

    /**
     * Each getter returns its lazy value, so the first call builds it and later calls share that
     * one instance.
     */
    private fun getDescListInstance(): MutableList<ServiceDesc> {
        return this.descListLazy
    }

    private fun getImagePickUtilInstance(): ImagePickerUtil {
        return this.imagePickUtilLazy
    }

    private fun getOnInsertImageCallbackInstance(): (Boolean, Int) -> Unit {
        return this.imageCallbackLazy
    }

    private fun getOnInsertTextCallbackInstance(): (Boolean, Int, String) -> Unit {
        return this.textCallbackLazy
    }

    private fun getOnItemDeleteCallbackInstance(): (Int) -> Unit {
        return this.deleteCallbackLazy
    }

    private fun getSortCallbackInstance(): (Unit) -> Unit {
        return this.sortCallbackLazy
    }

    private fun getPreviewAdapter(): ServiceDescAdapter {
        return this.previewAdapterLazy
    }

    private fun getSortAdapter(): ServiceDescSortAdapter {
        return this.sortAdapterLazy
    }

}
