/*
 * Labels a transfer by the first keyword its type contains, checked in order; any other type gets
 * the unknown label.
 */
package com.huaban.android.muse.models.api

fun Transfer.readtableTitle(): String {
    return when {
        this.type.contains("withdrow") -> "提现"
        this.type.contains("income") -> "收入"
        this.type.contains("refund") -> "退款"
        this.type.contains("payment") -> "付款"
        else -> "未知类型"
    }
}
