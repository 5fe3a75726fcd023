/*
 * Labels the time left until completeAt (epoch seconds) by its largest positive whole unit: 5000 s
 * left gives 0 days and 1 hour, so the hours label is used; under 60 s counts as expired.
 */
package com.huaban.android.muse.models.api

fun Milestone.countdown(): String {
    val currentTime = System.currentTimeMillis()/1000
    val days = (this.completeAt-currentTime)/60/60/24
    val hours = (this.completeAt-currentTime)/60/60
    val minutes = (this.completeAt-currentTime)/60

    return  if (days <= 0 && hours <= 0 && minutes <= 0) {
        "项目已到期"
    } else if (days > 0) {
        "剩余 $days 天"
    } else if (hours > 0) {
        "剩余 $hours 小时"
    } else if (minutes > 0) {
        "剩余 $minutes 分钟"
    } else {
        ""
    }
}
