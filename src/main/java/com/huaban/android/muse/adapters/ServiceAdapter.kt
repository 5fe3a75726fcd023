/*
 * Shows a list of Service items as rows with a cover image, a name and a formatted price per unit,
 * and sends row taps to an optional callback. The list is handed to the base search-result
 * adapter, and rows read it back through mDataList. By default a tap opens ServiceDetailActivity
 * with the service serialized as JSON under KEY_SERVICE. Passing null for the callback leaves taps
 * with no effect.
 */
package com.huaban.android.muse.adapters

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.huaban.android.muse.R
import com.huaban.android.muse.activities.ServiceDetailActivity
import com.huaban.android.muse.extensions.formatPrice
import com.huaban.android.muse.extensions.loadPlaceHolderImage
import com.huaban.android.muse.extensions.loadUrl
import com.huaban.android.muse.models.api.Service
import com.huaban.android.muse.models.api.toJsonString
import org.jetbrains.anko.onClick
import java.util.ArrayList

class ServiceAdapter(
    val mContext: Context,
    dataList: ArrayList<Service>,
    val serviceTapCallback: ((Service) -> Unit)? = { service: Service ->
      val intent =
          Intent(mContext, ServiceDetailActivity::class.java)
      intent.putExtra(ServiceDetailActivity.KEY_SERVICE, service.toJsonString())
      mContext.startActivity(intent)
    }
) :
    BaseSearchResultAdapter<Service, ServiceAdapter.ServiceViewHolder>(dataList) {

  override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ServiceViewHolder {
    val v = LayoutInflater.from(mContext).inflate(R.layout.list_item_service, parent, false)
    return ServiceViewHolder(v)
  }

  override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
    val service = mDataList.get(position)
    // Holders are recycled, so the texts are cleared first. This keeps an earlier row's values
    // from showing if binding stops partway.
    holder.titleText.text = ""
    holder.priceText.text = ""
    // A null service or a null or empty cover list gives a size of 0, so the placeholder is shown.
    // Only the first cover image is loaded.
    if ((service?.cover?.size ?: 0) > 0) {
      holder.coverView.loadUrl(service?.cover?.firstOrNull()?.squareNormalUrl())
    } else {
      holder.coverView.loadPlaceHolderImage()
    }
    holder.titleText.text = service?.name
    holder.priceText.text = "${service?.let { it.price.formatPrice() }} / ${service?.unit}"
    // The listener is set again on every bind, so a recycled row's tap always reports the service
    // now at this position.
    holder.itemView.onClick {
      if (service != null) {
        serviceTapCallback?.invoke(service)
      }
    }
  }

  class ServiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var coverView: SimpleDraweeView = itemView.findViewById(R.id.mServiceCover) as SimpleDraweeView
    var titleText: TextView = itemView.findViewById(R.id.mServiceTitle) as TextView
    var priceText: TextView = itemView.findViewById(R.id.mServicePrice) as TextView
  }

}
