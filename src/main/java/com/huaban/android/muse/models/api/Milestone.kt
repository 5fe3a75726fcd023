package com.huaban.android.muse.models.api

/**
 * completeAt is in seconds.
 */
data class Milestone(val completeAt: Long = 0)
