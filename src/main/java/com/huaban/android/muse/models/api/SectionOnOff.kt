package com.huaban.android.muse.models.api

/**
 * Push settings of one section; 1 is on.
 */
data class SectionOnOff(val private: Int = 0, val notification: Int = 0)
