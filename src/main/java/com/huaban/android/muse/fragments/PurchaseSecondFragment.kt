/*
 * Lets the user edit an order's title, description and attached images. The order arrives as a
 * JSON string in the fragment arguments and is parsed lazily. The text fields are filled from it,
 * and `files` is seeded from its attachments. The `files` list drives a horizontal row of rounded
 * 64dp thumbnails that is fully rebuilt after every change. Images are added through
 * ImagePickerUtil and onActivityResult, and removed by tapping a thumbnail and confirming the
 * dialog.
 */
package com.huaban.android.muse.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.huaban.android.muse.R
import com.huaban.android.muse.fragments.common.BaseFragment
import com.huaban.android.muse.models.api.Media
import com.huaban.android.muse.models.api.Order
import com.huaban.android.muse.models.api.jsonToOrder
import com.huaban.android.muse.models.api.toJsonString
import com.huaban.android.muse.utils.ImagePickerUtil
import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick

class PurchaseSecondFragment : BaseFragment() {
    companion object {
        val EXTRA_ORDER = "extra_order"

        /**
         * A null order puts a null string under EXTRA_ORDER, so `order` later resolves to null and
         * both text fields are cleared.
         */
        fun newInstance(order: Order?): PurchaseSecondFragment {
            val fragment = PurchaseSecondFragment()
            val args = Bundle()

            args.putString(EXTRA_ORDER, order?.toJsonString())
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Parsed only on first access for this fragment instance; a missing argument or null JSON
     * string yields null.
     */
    val order: Order? by lazy {
        arguments?.getString(EXTRA_ORDER)?.jsonToOrder()
    }

    /**
     * The initial value is never returned: each read pulls the current EditText text, so reading
     * before the view exists or after it is destroyed throws from requireView().
     */
    var textDesc : String = ""
    get() {
        return requireView().findViewById<EditText>(R.id.editTextDesc)
            .text.toString()
    }
    var textTitle : String = ""
    get() {
        return requireView().findViewById<EditText>(R.id.editTextTitle)
            .text.toString()
    }

    /**
     * Thumbnails are only ever built from this list; change it and then call
     * mediasImageViewUIRefresh() to keep the row in step.
     */
    val files = arrayListOf<Media>()
    val mImagePickUitl = ImagePickerUtil(this)

    override fun getLayoutId(): Int = R.layout.fragment_purchase_second

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.imageAddPic).onClick {
            mImagePickUitl.startPickImage()
        }

        requireView().findViewById<EditText>(R.id.editTextTitle).setText(this.order?.name)
        requireView().findViewById<EditText>(R.id.editTextDesc).setText(this.order?.desc)

        // Seeds the thumbnail list from the order's existing attachments before the first render;
        // only while it is empty, so a recreated view does not add them again.
        if (files.isEmpty()) this.order?.extra?.files?.forEach {
            files.add(it)
        }

        mediasImageViewUIRefresh()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results for any other request code are ignored; the picker callback appends the media
        // and redraws the row.
        if (requestCode == ImagePickerUtil.REQUEST_CODE && data != null) {

            mImagePickUitl.pickedCallback(data.data){ media, fileName ->
               files.add(media)
               mediasImageViewUIRefresh()
            }
        }
    }


    /**
     * Clears the container, adds one view per media in list order, then re-appends the add button,
     * so it always sits last; with two files the container ends up holding three children.
     */
    fun mediasImageViewUIRefresh(){
        // Held before removeAllViews() detaches it, so it can be appended again below.
        val imageAddPic = requireView().findViewById<ImageView>(R.id.imageAddPic)
        requireView().findViewById<LinearLayout>(R.id.horizontalContainer).removeAllViews()

        files.forEach { media ->
            var imageView = SimpleDraweeView(requireActivity())


            imageView.hierarchy.setPlaceholderImage(R.drawable.bg_image_place_holder)
            var layoutParams = LinearLayout.LayoutParams(
                requireActivity().dip(64),
                requireActivity().dip(64)).apply {
                rightMargin = requireActivity().dip(10)
            }
            imageView.layoutParams = layoutParams
            // The tag keeps the exact Media instance, so the delete handler removes that entry
            // from `files` (the first equal one) and not a position.
            imageView.tag = media

            imageView.hierarchy.roundingParams = RoundingParams.fromCornersRadius(4f)
            requireView().findViewById<LinearLayout>(R.id.horizontalContainer).addView(imageView)

            imageView.setImageURI(Uri.parse(media.avatarNormalUrl()))

            // Confirming the dialog removes this thumbnail's media and rebuilds the whole row;
            // cancelling leaves the list unchanged.
            imageView.onClick {
                MaterialDialog.Builder(requireActivity())
                    .title("删除？")
                    .content("确定删除这张图片吗？")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive { dialog, which ->
                        files.remove(imageView.tag as Media)
                        mediasImageViewUIRefresh()
                    }.show()
            }
        }

        var layoutParams = LinearLayout.LayoutParams(
            requireActivity().dip(64),
            requireActivity().dip(64)).apply {
            rightMargin = requireActivity().dip(10)
        }
        // The add button gets the same 64dp size and 10dp right margin as the thumbnails.
        requireView().findViewById<LinearLayout>(R.id.horizontalContainer).addView(imageAddPic, layoutParams)


    }
}
