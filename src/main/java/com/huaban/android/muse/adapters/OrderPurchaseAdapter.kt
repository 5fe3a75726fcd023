/*
 * Renders a purchase screen for an order as a RecyclerView list: a header with the main service
 * and its quantity stepper, one row per sub-service with its own stepper, and a footer with an
 * optional urgent-delivery toggle and the running total. Every chosen quantity lives in mapAmount,
 * keyed by the header key, the footer key or the sub-service index as a string. The bind methods
 * read from that map to fill the views, and stepper and click callbacks write back into it.
 * refreshTotalPriceUI then sums the map against the header's prices into the footer's total text
 * view.
 */
package com.huaban.android.muse.adapters

import android.content.Context
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.huaban.android.muse.R
import com.huaban.android.muse.extensions.formatPrice
import com.huaban.android.muse.extensions.toChineseUnit
import com.huaban.android.muse.models.api.Order
import com.huaban.android.muse.models.api.SubService
import com.huaban.android.muse.ui.HeaderRecyclerViewAdapter
import com.huaban.android.muse.ui.StepperBar
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.wrapContent

class OrderPurchaseAdapter(val finalContext: Context)
    : HeaderRecyclerViewAdapter<RecyclerView.ViewHolder,Order,SubService,Order>() {

    /**
     * Both row view types are inflated from the same layout; only the row at adapter position 1
     * gets itemCell.
     */
    val itemCell = 1
    val itemTitle = 2

    /**
     * Built lazily on first access, so getHeader() must already return the order by then. Which
     * indices get an entry is decided by the service's sub-service list. Each starting amount
     * comes from the order's extra sub-service at the same index, or 0 when that is missing. The
     * header starts at 1 and the footer (urgent off) at 0.
     */
    val mapAmount: MutableMap<String, Int> by lazy {
        val map = mutableMapOf<String,Int>()
        map.put(kHeaderKey,1)
        map.put(kFooterKey,0)

        getHeader()?.service?.extra?.subServices?.forEachIndexed { i, _ ->
            map.put(i.toString(), getHeader()?.extra?.subServices?.getOrNull(i)?.number ?: 0)
        }

        map
    }

    companion object {
        val kHeaderKey = "kHeader"
        val kFooterKey = "kFooter"
    }

    override fun getItemViewType(position: Int): Int {
        val viewType = super.getItemViewType(position)
        // header and footer view types are passed through unchanged
        when (viewType){
            TYPE_HEADER -> return viewType
            TYPE_FOOTER -> return viewType
        }

        // Position 0 is the header, so position 1 is the first sub-service row.
        return if (position == 1) itemCell else itemTitle
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?, viewType: Int): OrderPurchaseHolderView? {
        val view = finalContext.layoutInflater.inflate(R.layout.service_purchase_header,null)
        view.layoutParams = ViewGroup.LayoutParams(matchParent,wrapContent)
        return OrderPurchaseHolderView(view)
    }

    override fun onCreateFooterViewHolder(parent: ViewGroup?, viewType: Int): OrderPurchaseHolderView? {
        val view = finalContext.layoutInflater.inflate(R.layout.service_purchase_footer,null)
        view.layoutParams = ViewGroup.LayoutParams(matchParent,wrapContent)
        return OrderPurchaseHolderView(view)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): OrderPurchaseHolderView? {
        val view = finalContext.layoutInflater.inflate(R.layout.order_purchase_item_view,null)
        view.layoutParams = ViewGroup.LayoutParams(matchParent,wrapContent)
        return OrderPurchaseHolderView(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (position > 0 && getItem(position) is SubService){
            val item = getItem(position) ?: return
            val view = holder?.itemView?: return
            // Converts the adapter position to a sub-service index, assuming the header sits at
            // position 0. For example, position 1 uses map key "0" and is the only row that shows
            // the section title.
            val pos = position -1
            val textViewTitle = view.findViewById<TextView>(R.id.purcharseItemTextTitle)
            val textViewPrice = view.findViewById<TextView>(R.id.purchaseItemTextPrice)
            val stepper = view.findViewById<StepperBar>(R.id.purchaseItemStepper)


            textViewTitle.text = item.name
            textViewPrice.text = item.price.formatPrice()
            val textViewAmount = stepper.findViewById<TextView>(R.id.textViewAmount)
            textViewAmount.text = mapAmount.get(pos.toString()).toString()
            // Writes the new amount back into the shared map so a rebind of this row, and the next
            // total refresh, see it.
            stepper.valueChangeCallback = {
                mapAmount.put(pos.toString(), it)
            }

            val textViewSection = view.findViewById<TextView>(R.id.purcharseItemSectionTitle)
            if (pos == 0){
                textViewSection.visibility = View.VISIBLE
            }else{
                textViewSection.visibility = View.GONE
            }

        }

    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val headerLayout = holder?.itemView as LinearLayout
        val service = this.getHeader()?.service
        // Uses the service's own user when present and otherwise falls back to the order's seller.
        // The !! here requires the header order to be set.
        val sellerUser = if (this.getHeader()?.service?.user != null ) getHeader()!!.service!!.user else getHeader()!!.seller
        val usernameText = sellerUser?.username

        headerLayout.findViewById<TextView>(R.id.textViewServiceUsername).text = usernameText


        val textViewServiceDetail = headerLayout.findViewById<TextView>(R.id.textViewServiceDetail)
        textViewServiceDetail.text = "" +
                "${service?.name}\n\n" +
                "项目周期：${service?.completeIn?.number}" +
                "${service?.completeIn?.unit?.toChineseUnit()}"

        val imageViewAvatar = headerLayout.findViewById<SimpleDraweeView>(R.id.imageViewPurchaseAvatar)
        var avatarUrl = sellerUser?.avatar?.avatarNormalUrl() ?:""
        imageViewAvatar.setImageURI(Uri.parse(avatarUrl))

        val imageViewCover = headerLayout.findViewById<SimpleDraweeView>(R.id.imageViewServiceCover)
        avatarUrl = service?.cover?.firstOrNull()?.avatarNormalUrl() ?:""
        imageViewCover.setImageURI(Uri.parse(avatarUrl))

        headerLayout.findViewById<TextView>(R.id.textViewOrderPrice).text = service?.price?.formatPrice()

        // The main quantity can't drop below 1. Its value is restored from the map on every rebind
        // and saved back on change.
        headerLayout.findViewById<StepperBar>(R.id.stepperOrder).minValue = 1
        val amount = mapAmount.getOrElse(kHeaderKey, { 1 })
        headerLayout.findViewById<StepperBar>(R.id.stepperOrder).setStepperAmount(amount)
        headerLayout.findViewById<StepperBar>(R.id.stepperOrder).valueChangeCallback = {
            mapAmount.put(kHeaderKey,it)
        }

        // The last separator is shown only when the list holds more than two entries in total.
        headerLayout.findViewById<View>(R.id.seperatorHeaderLastOne).visibility = if (itemCount > 2) View.VISIBLE else View.GONE



    }

    override fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {

        val footerLayout = holder?.itemView as LinearLayout
        val service = this.getHeader()?.service

        // The urgent option is shown only when the service defines an urgent extra.
        footerLayout.findViewById<LinearLayout>(R.id.extraContainer).visibility = if (service?.extra?.urgent != null) View.VISIBLE else View.GONE

        if (footerLayout.findViewById<LinearLayout>(R.id.extraContainer).visibility == View.VISIBLE){
            footerLayout.findViewById<TextView>(R.id.textViewUrgentName).text = "${service?.extra?.urgent?.number}${service?.extra?.urgent?.unit?.toChineseUnit()}内完成"

            footerLayout.findViewById<TextView>(R.id.textViewUrgentPrice).text = service?.extra?.urgent?.price?.formatPrice()

            // Each tap flips the footer key between 0 and 1, swaps the checkbox icon to match, and
            // recomputes the total right away.
            footerLayout.findViewById<LinearLayout>(R.id.extraContainer).onClick {
                val imageViewRadio = footerLayout.findViewById<LinearLayout>(R.id.extraContainer).findViewById<ImageView>(R.id.imageViewUrgentRadio)
                val isHighlight = mapAmount.get(kFooterKey) == 1
                val imgResId = if (isHighlight) R.drawable.ic_checkbox_off else R.drawable.ic_checkbox_on
                imageViewRadio.setImageResource(imgResId)

                mapAmount.put(kFooterKey,if (isHighlight) 0 else 1)
                refreshTotalPriceUI()

            }
        }

        // Assigned only here, so refreshTotalPriceUI can't run before the footer has been bound
        // once.
        totalPriceTextView = footerLayout.findViewById<TextView>(R.id.textViewTotalPrice)
        refreshTotalPriceUI()
    }

    lateinit var totalPriceTextView :TextView

    /**
     * Totals the main service price times its quantity, plus each sub-service price times the
     * amount stored under its index, plus the urgent price if the footer flag is set. Example:
     * price 100 with quantity 2, one sub-service at 30 with amount 1, and urgent at 50 switched on
     * gives 200 + 30 + 50 = 280. It dereferences the header and its service with !!, so both must
     * be non-null.
     */
    fun refreshTotalPriceUI() {
        var totalPrice = 0.0
        if ((mapAmount.get(kHeaderKey) ?: 0) > 0) totalPrice += (getHeader()!!.service!!.price) * (mapAmount.get(kHeaderKey) ?: 0)

        getHeader()!!.service!!.extra?.subServices?.forEachIndexed { i, subService ->
            val value :Double = subService.price
            val amount =  mapAmount.get(i.toString())  ?: 0
            totalPrice += amount * value
        }
        // Any positive footer value counts as urgent selected, and a missing urgent price adds 0.
        if ((mapAmount.get(kFooterKey) ?: 0) > 0) totalPrice += getHeader()?.service?.extra?.urgent?.price ?: 0.0

        totalPriceTextView.text = totalPrice?.formatPrice()
    }



}
