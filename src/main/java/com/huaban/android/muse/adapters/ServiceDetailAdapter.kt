/*
 * Drives a RecyclerView page for one Service: a header built from the Service itself, followed by
 * rows for description text, images and videos, price items and section titles. getItemViewType
 * maps each row object to one of five private view types, onCreateItemViewHolder builds the
 * matching view (Anko-built layouts or inflated XML), and onBindItemViewHolder fills it by looking
 * subviews up through the integer ids assigned at creation. The header is built once in
 * onCreateHeaderViewHolder, which fills the cover carousel, and onBindHeaderViewHolder fills its
 * text fields. Every part reads the Service through getHeader(), and image clicks open photo
 * viewers with URL lists built from that same header.
 */
package com.huaban.android.muse.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.jzvd.JZVideoPlayer
import cn.jzvd.JZVideoPlayerStandard

import com.doctoror.aspectratiolayout.AspectRatioLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.huaban.android.muse.R
import com.huaban.android.muse.activities.UserActivity
import com.huaban.android.muse.models.api.Service
import com.huaban.android.muse.models.api.ServiceDesc
import com.huaban.android.muse.ui.HeaderRecyclerViewAdapter
import com.huaban.android.muse.ui.MuseRatingBar
import com.huaban.android.muse.utils.ConfigManager
import com.huaban.android.muse.extensions.formatPrice
import com.huaban.android.muse.extensions.toChineseUnit
import com.huaban.android.muse.extensions.loadUrl

import me.itangqi.module.photoview.PagerPhotoViewActivity
import me.itangqi.module.photoview.SinglePhotoViewActivity

import org.jetbrains.anko.UI
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Header type and footer type are both Service, and items are typed Any; ServiceDesc, PriceItem
 * and String rows get dedicated view types.
 */
class ServiceDetailAdapter(val mContext: Context): HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Service, Any, Service>() {

    /**
     * A consecutive block 4096..4100 (text, image, video, detail item, section title); these must
     * stay distinct from each other and from TYPE_HEADER/TYPE_FOOTER, since both getItemViewType
     * and onBindItemViewHolder switch on them.
     */
    private val ITEM_TYPE_DESC_TEXT = 4096
    private val ITEM_TYPE_DESC_IMAGE = ITEM_TYPE_DESC_TEXT + 1
    private val ITEM_TYPE_DESC_VIDEO = ITEM_TYPE_DESC_IMAGE + 1
    private val ITEM_TYPE_SERVICE_DETAIL_ITEM = ITEM_TYPE_DESC_VIDEO + 1
    private val ITEM_TYPE_SECTION_TITLE = ITEM_TYPE_SERVICE_DETAIL_ITEM + 1

    /**
     * Ids assigned to the Anko-built TextViews so that the bind step can find them again; text
     * rows and section titles share ID_TEXT_VIEW because they share one layout.
     */
    private val ID_TEXT_VIEW = 2
    private val ID_SERVICE_DETAIL_TITLE = 3
    private val ID_SERVICE_DETAIL_PRICE = 4

    class ServiceDetailHeaderHolder(headerView: View) :
            RecyclerView.ViewHolder(headerView)

    class ServiceDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    /**
     * Builds the row for a view type; the view ids set here are the ones onBindItemViewHolder
     * later looks up, so they must stay in step.
     */
    protected override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ServiceDetailViewHolder? {

        return when (viewType) {
            // Section titles reuse the text layout, adding a 1px divider with a 16dp top margin
            // above it and making the text bold.
            ITEM_TYPE_DESC_TEXT, ITEM_TYPE_SECTION_TITLE -> {
                val view: View = mContext.UI {
                    verticalLayout {

                        /**
                         * 段落分割线
                         */
                        if (viewType == ITEM_TYPE_SECTION_TITLE) {
                            view {
                                backgroundColor = mContext.resources.getColor(R.color.black08)
                            }.lparams(matchParent, 1) {
                                topMargin = dip(16)
                            }

                        }
                        /**
                         * 标题和文字
                         */
                        textView {
                            id = ID_TEXT_VIEW
                            if (viewType == ITEM_TYPE_SECTION_TITLE) {
                                typeface = Typeface.DEFAULT_BOLD
                            }

                        }.lparams {
                            leftMargin = dip(24)
                            topMargin = dip(24)
                            bottomMargin = dip(18)
                        }
                    }
                }.view

                // The UI-built root is given width-matching params here so that the row fills the
                // list width.
                view.layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
                ServiceDetailViewHolder(view)
            }

            /**
             * 图片
             */
            ITEM_TYPE_DESC_IMAGE -> {
                val view = mContext.layoutInflater.inflate(R.layout.aspect_imageview_layout, parent, false)
                ServiceDetailViewHolder(view)
            }

            /**
             * 套餐内容
             */
            ITEM_TYPE_SERVICE_DETAIL_ITEM -> {
                val view: View = mContext.UI {
                    relativeLayout {
                        /**
                         * 左侧标题
                         */
                        textView {
                            id = ID_SERVICE_DETAIL_TITLE
                            // setPadding takes raw pixels, so this bottom padding is 18px rather
                            // than 18dp.
                            setPadding(0, 0, 0, 18)

                        }.lparams {
                            leftMargin = dip(24)
                        }
                        /**
                         * 右侧价格
                         */
                        textView {
                            id = ID_SERVICE_DETAIL_PRICE
                            setPadding(0, 0, 0, 18)
                            textColor = mContext.resources.getColor(R.color.key_brown)
                        }.lparams {
                            rightMargin = dip(24)
                            alignParentRight()
                        }
                    }
                }.view
                ServiceDetailViewHolder(view)
            }
            /**
             * 视频
             */
            ITEM_TYPE_DESC_VIDEO -> {
                val view = mContext.layoutInflater.inflate(R.layout.item_video, parent, false)
                ServiceDetailViewHolder(view)
            }

            else -> {
                val view: View = mContext.UI {
                    verticalLayout {

                    }
                }.view
                ServiceDetailViewHolder(view)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // TYPE_HEADER and TYPE_FOOTER are returned unchanged. Any other item that is not a ServiceDesc,
        // PriceItem or String keeps the base type and gets the empty row from the else branch of
        // onCreateItemViewHolder.
        var type = super.getItemViewType(position)
        when (type) {
            // types reserved by the base adapter
            TYPE_HEADER, TYPE_FOOTER -> {
                return type
            }
            else -> {
                val item = getItem(position)

                // A ServiceDesc whose type is none of text, image or video falls back to the text
                // row, so its text field is what gets shown.
                if (item is ServiceDesc) {
                    when {
                        item.type == ServiceDesc.TYPE_TEXT -> type = ITEM_TYPE_DESC_TEXT
                        item.type == ServiceDesc.TYPE_IMAGE -> type = ITEM_TYPE_DESC_IMAGE
                        item.type == ServiceDesc.TYPE_VIDEO -> type = ITEM_TYPE_DESC_VIDEO
                        else -> {
                            type = ITEM_TYPE_DESC_TEXT
                        }
                    }
                } else {
                    when (item) {
                        is PriceItem -> {
                            type = ITEM_TYPE_SERVICE_DETAIL_ITEM
                        }
                        is String -> {
                            type = ITEM_TYPE_SECTION_TITLE
                        }
                    }
                }
            }
        }
        return type
    }

    protected override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?,
        position: Int) {

        // A null item leaves the recycled holder showing whatever it was last bound with.
        val item = getItem(position)
        if (item == null) return

        when (holder?.itemViewType) {
            ITEM_TYPE_DESC_TEXT -> {
                // The text branch casts straight to ServiceDesc, which holds because only
                // ServiceDesc items are mapped to ITEM_TYPE_DESC_TEXT.
                val textView = holder?.fetchItemSubviewById(ID_TEXT_VIEW) as TextView
                textView.text = (item as ServiceDesc).text
            }
            ITEM_TYPE_DESC_IMAGE -> {
                if (item is ServiceDesc && item.image != null) {
                    // Aspect is height over width, e.g. a 600-high, 800-wide image gives 0.75, so
                    // the container's height follows its width.
                    val aspect = item.image.height.toFloat() / item.image.width
                    val view = holder?.fetchItemSubviewById(R.id.aspectImageViewContainer) as AspectRatioLayout
                    val aspectImageView = view.findViewById<SimpleDraweeView>(R.id.aspectImageView)

                    view.setAspect(aspect)

                    aspectImageView.loadUrl(item.image.fixedSuitableUrl())
                    aspectImageView.onClick {
                        // The start index is the item's position among header desc entries for
                        // which isImage() holds, matching the order of the list built by
                        // descImageUrlsOf; the 0 fallback applies only when desc is null.
                        PagerPhotoViewActivity.from(mContext,
                                descImageUrlsOf(),
                                getHeader().desc?.filter { it.isImage() }?.indexOf(item) ?: 0,
                                ConfigManager.getPhotoDownloadDirName())
                    }
                }
            }
            ITEM_TYPE_SERVICE_DETAIL_ITEM -> {


                // Guards the cast below; a non-PriceItem here leaves the row unbound.
                if (item !is PriceItem)  return

                val title = holder?.fetchItemSubviewById(ID_SERVICE_DETAIL_TITLE) as TextView
                val price = holder?.fetchItemSubviewById(ID_SERVICE_DETAIL_PRICE) as TextView
                title.text = item.title
                price.text = item.price.toString()

            }
            ITEM_TYPE_SECTION_TITLE -> {
                val textView = holder?.fetchItemSubviewById(ID_TEXT_VIEW) as TextView
                textView.text = item as String
            }
            ITEM_TYPE_DESC_VIDEO -> {
                if (item is ServiceDesc && item.video != null) {
                    val videoPlayer = holder?.fetchItemSubviewById(R.id.videoplayer) as JZVideoPlayerStandard
                    // The player is set up for list mode with an empty title, using the video's
                    // original file URL.
                    videoPlayer.setUp(item.video.originalFileUrl(), JZVideoPlayer.SCREEN_WINDOW_LIST, "")
                }
            }
        }
    }







    /**
     * Runs once per header holder, so the carousel reflects the covers present at creation;
     * onBindHeaderViewHolder does not rebuild it.
     */
    override fun onCreateHeaderViewHolder(parent: ViewGroup?, viewType: Int):
            RecyclerView.ViewHolder {

        val view = mContext.layoutInflater.inflate(R.layout.header_servcie_detail, parent, false)
        val pager = view?.findViewById<ViewPager>(R.id.headerPager)

        // 设置轮播图
        val viewList = mutableListOf<View>()

        // One square, fit-centred drawee per cover with a placeholder; the 100x100 params are raw
        // pixels and are replaced once the pager lays them out.
        getHeader().cover.forEach {
            val imageView = SimpleDraweeView(mContext)
            imageView.aspectRatio = 1f
            imageView.layoutParams = ViewGroup.LayoutParams(100, 100)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER

            val hierarchy = imageView.hierarchy
            hierarchy.setPlaceholderImage(R.drawable.bg_image_place_holder)

            viewList.add(imageView)
            imageView.loadUrl(it.fixedSuitableUrl())
            imageView.onClick {
                // The cast requires mContext to be an Activity. The URL is picked by this view's
                // index in viewList, which matches the cover order used by coverUrlsOf, and the
                // saved file is named from the current time in milliseconds.
                SinglePhotoViewActivity.from(mContext as Activity,
                        coverUrlsOf()?.getOrNull(viewList.indexOf(imageView)),
                        "${System.currentTimeMillis()}.jpg",
                        ConfigManager.getPhotoDownloadDirName())
            }
        }
        // ViewPagerAdapter receives the views in cover order.
        pager?.adapter = ViewPagerAdapter(viewList)
        return ServiceDetailHeaderHolder(view)
    }

    /**
     * Returns original-file URLs in cover order, and never returns null despite the nullable
     * return type.
     */
    private fun coverUrlsOf(): ArrayList<String>? {
        val ret = arrayListOf<String>()
        getHeader().cover.forEach {
            ret.add(it.originalFileUrl())
        }
        return ret
    }

    /**
     * Collects original-file URLs of image-type desc entries in desc order; yields an empty list
     * when desc is null.
     */
    private fun descImageUrlsOf(): ArrayList<String>? {
        val ret = arrayListOf<String>()
        getHeader().desc?.forEach {
            if(it.type.equals(ServiceDesc.TYPE_IMAGE)){
                // The !! requires every image-type desc entry to carry an image, otherwise it
                // throws.
                ret.add(it.image!!.originalFileUrl())
            }
        }
        return ret
    }


    /**
     * Fills the header fields from getHeader() on each bind; the carousel is left untouched here.
     */
    protected override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?,
            position: Int) {

        // title
        val title = holder?.fetchTextViewById(R.id.textViewTitle)
        title?.text = getHeader().name

        // price
        val price = holder?.fetchTextViewById(R.id.textViewPrice)
        price?.text = getHeader().price.formatPrice()

        // duration
        val duration = holder?.fetchTextViewById(R.id.textViewDuration)
        // Concatenates the label, the number and the converted unit with no separator between the
        // number and the unit.
        duration?.text = ("项目周期" + getHeader().completeIn.number.toString() + getHeader().completeIn.unit.toChineseUnit())

        // orderAmount
        val orderAmount = holder?.fetchTextViewById(R.id.textViewOrderAmount)
        orderAmount?.text = ("成交 " + getHeader().orderCount.toString())

        // user name
        val userName = holder?.fetchTextViewById(R.id.textViewUsername)
        userName?.text = (getHeader()?.user?.username)

        // user rating
        val userRatingText = holder?.fetchTextViewById(R.id.textViewUserRating)
        // When user or extra is null, the safe call yields null and toString() gives the text
        // "null".
        userRatingText?.text = (getHeader()?.user?.extra?.rating.toString())

        // userRatingStar
        val userRatingStar = holder?.fetchItemSubviewById(R.id.ratingStar) as MuseRatingBar
        userRatingStar.rating = getHeader()?.rating ?: 0F

        // userAvatar
        val userAvatarImageView = holder?.fetchItemSubviewById(R.id.userAvatarImageView) as SimpleDraweeView
        // An empty string is parsed when there is no avatar URL.
        userAvatarImageView.setImageURI(Uri.parse(getHeader()?.user?.avatar?.avatarNormalUrl() ?: ""))
        userAvatarImageView.onClick {
            getHeader()?.let {
                val intent = Intent(mContext, UserActivity::class.java)
                // UserActivity receives the user serialised as JSON, or an empty string when the
                // user is missing.
                intent.putExtra(UserActivity.EXTRA_USER, getHeader()?.user?.toJsonString() ?: "")
                mContext.startActivity(intent)
            }
        }

        // aspect layout
        val aspectHeader = holder?.fetchItemSubviewById(R.id.aspectHeader) as AspectRatioLayout
        // Aspect 1 keeps the header square relative to its measured side.
        aspectHeader.setAspect(1F)
        aspectHeader.setAspectType(1)
    }


    /**
     * Looks the id up inside the holder's itemView; the id must be present there, since the
     * non-null return and the casts at call sites fail otherwise.
     */
    fun RecyclerView.ViewHolder.fetchItemSubviewById(id: Int): View {
        return this.itemView.findViewById(id)
    }

    fun RecyclerView.ViewHolder.fetchTextViewById(id: Int): TextView {
        return this.itemView.findViewById<TextView>(id)
    }
}
