package com.huaban.android.muse.models

/**
 * An order string for the server to sign.
 */
data class OrderInfo(val body: String)
