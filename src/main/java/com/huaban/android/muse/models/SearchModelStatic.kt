/*
 * Holds search constants: hour limits for time filters, their Chinese labels, and sort field
 * names.
 */
package com.huaban.android.muse.models

class SearchModelStatic {
    companion object {
//        一天内hour<24
//        一周内24<=hour<1*7*24
//        一个月内
//        两个月
//        三个月
//        三个月以上
        fun hourUnits(): List<String> = listOf("24)", "168)", "744)", "1488)", "2232)", "[2232")

        /**
         * Index-aligned with hourUnits, so 一周内 pairs with 168, which is 7 × 24 hours.
         */
        fun hourUnitsReadable(): List<String> = listOf("一天内", "一周内", "一个月", "两个月", "三个月", "三个月以上")



        val SORT_CREATE_AT = "created_at"
        val SORT_RATING = "rating"
        val SORT_WEIGHT = "weight"
    }
}
