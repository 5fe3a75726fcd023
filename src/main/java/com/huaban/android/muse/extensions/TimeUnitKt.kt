/*
 * Converts time-unit keys to Chinese labels and back by index in two parallel lists, and passes
 * unmatched strings through unchanged.
 */
package com.huaban.android.muse.extensions

/**
 * Must stay index-aligned with allKeyUnits, so "week" maps to 周.
 */
fun allReadableUnits(): List<String> = listOf("小时", "天", "周", "月")
fun allKeyUnits(): List<String> = listOf("hour", "day", "week", "month")

fun String.toChineseUnit(): String {

    val index = allKeyUnits().indexOf(this)
    return if (index >= 0) {
        allReadableUnits()[index]
    } else {
        this
    }
}


fun String.toKeyUnit(): String {
    val index = allReadableUnits().indexOf(this)
    return if (index >= 0) {
        allKeyUnits()[index]
    } else {
        this
    }
}
