/*
 * Data classes for a service and its nested parts. Defaults give every field a value when it is
 * absent. A ServiceDesc is one block of text, image or video, chosen by its type string.
 */
package com.huaban.android.muse.models.api

/**
 * A designer's service; times are seconds, category and subCategory are ids.
 */
data class Service(
        val cover: List<Media> = listOf(),
        val tags: List<String>? = null,
        val user: User? = null,
        val extra: Extra? = null,
        val completeIn: CompleteIn = CompleteIn(),
        val rating: Float? = null,
        val userId: Long = 0,
        val name: String = "",
        val category: String? = null,
        val subCategory: String? = null,
        val unit: String = "",
        val price: Double = 0.0,
        val desc: List<ServiceDesc>? = null,
        val updatedAt: Long? = null,
        val orderCount: Int = 0,
        val collectionCount: Int = 0,
        val isCollected: Boolean = false,
        val createdAt: Long = 0,
        val serviceId: String = ""
)

/**
 * The files, extra services and urgent option attached to a service.
 */
data class Extra(
        val files: List<Media>? = null,
        val subServices: List<SubService>? = null,
        val urgent: Urgent? = null,
        val isDefault: Boolean = false
)

/**
 * number is the count of the extra service; SubServiceAdapter shows it as "x" plus the number.
 */
data class SubService(val name: String = "", val desc: String = "", val price: Double = 0.0, val number: Int = 0)

/**
 * Extra price for finishing within number units.
 */
data class Urgent(val unit: String = "", val price: Double = 0.0, val number: Int = 0)

data class CompleteIn(val number: Int = 0, val unit: String = "")

/**
 * A block defaults to text. isImage and isText compare type with the constants, so a video block
 * returns false from both.
 */
data class ServiceDesc(val type: String = TYPE_TEXT, val text: String? = null, val image: Media? = null, val video: Media? = null) {

    fun isImage() = type == TYPE_IMAGE

    fun isText() = type == TYPE_TEXT

    companion object {
        val TYPE_TEXT = "text"
        val TYPE_IMAGE = "image"
        val TYPE_VIDEO = "video"
    }
}
