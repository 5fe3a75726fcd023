package com.huaban.android.muse.models.api

/**
 * A buyer's requirement; closeEntryAt is in seconds, entry is the current user's sign-up.
 */
data class Requirement(
        val requirementId: Long = 0,
        val name: String = "",
        val owner: String? = null,
        val cover: List<Media> = listOf(),
        val closeEntryAt: Long = 0,
        val entry: Entry? = null
)

data class Entry(val price: Double? = null, val number: Int? = null)
