package com.huaban.android.muse.models.api

/**
 * An order of a service; status is the config's order status code, createdAt is in seconds.
 */
data class Order(
        val orderId: String = "",
        val buyerId: Long = 0,
        val sellerId: Long = 0,
        val buyer: User = User(),
        val seller: User = User(),
        val status: Int = 0,
        val price: Double = 0.0,
        val rating: Float? = null,
        val name: String? = null,
        val desc: String? = null,
        val number: Int = 0,
        val createdAt: Long = 0,
        val service: Service = Service(),
        val serviceId: String? = null,
        val designNum: Int = 0,
        val extra: OrderExtra? = null
)

data class OrderExtra(
        val urgent: Urgent? = null,
        val discount: Float = 0F,
        val refund: List<Any>? = null,
        val subServices: List<SubService>? = null,
        val files: List<Media>? = null
)

/**
 * The seller's price and duration for an order.
 */
data class OrderConfirm(val price: Double, val duration: Int, val unit: String)
