package com.huaban.android.muse.models.api

data class Wallet(val money: Double = 0.0)

/**
 * One entry of the wallet history; type names the kind as TransferKt reads it (income, refund,
 * payment, withdrow).
 */
data class Transfer(val type: String = "", val money: Double = 0.0, val createdAt: Long = 0)
