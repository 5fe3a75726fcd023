/*
 * Formats amounts as yuan strings with two decimals. Amounts below about 0.00101, and strings that
 * fail to parse, give the negotiable-price text instead.
 */
package com.huaban.android.muse.extensions

import java.math.RoundingMode
import java.text.DecimalFormat

fun String.Yuan(): String = try {
    if (this.toFloat() - 0.001 < 0.00001) {
        "价格面议"
    } else {
        val df = DecimalFormat("0.00")
        // DOWN truncates instead of rounding, so 12.349 becomes ￥12.34.
        df.roundingMode = RoundingMode.DOWN
        "￥" + df.format(this.toDouble())
    }

} catch (e: Exception) {
    "价格面议"
}

/**
 * Only Int values of 1 or more get a price, so 5 gives ￥5.00.
 */
fun Int.Yuan(): String =
        if (this - 0.001 < 0.00001) {
            "价格面议"
        } else {
            val df = DecimalFormat("0.00")
            df.roundingMode = RoundingMode.DOWN
            "￥" + df.format(this)
        }

fun Double.Yuan(): String =
        if (this - 0.001 < 0.00001) {
            "价格面议"
        } else {
            val df = DecimalFormat("0.00")
            df.roundingMode = RoundingMode.DOWN
            "￥" + df.format(this)
        }

fun Double.formatPrice(): String = Yuan()
