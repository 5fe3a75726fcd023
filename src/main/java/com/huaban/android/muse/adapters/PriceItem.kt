package com.huaban.android.muse.adapters

/**
 * A priced row of the service detail list: an extra service or the urgent option.
 */
data class PriceItem(val title: String, val price: Double)
