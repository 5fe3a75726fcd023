/*
 * Formats Unix timestamps given in seconds into display strings: a relative chat label, three
 * fixed patterns, and a countdown of the time left. Each function multiplies by 1000 because Date
 * expects milliseconds. The chat label compares the time against local-calendar day boundaries
 * built from the current day.
 */
package com.huaban.android.muse.extensions

import java.util.Calendar
import java.util.Date

fun Long.chatTimestampToDateString(): String {
    val dateTime = Date(this * 1000)
    val date = Calendar.getInstance()

    // Start of today: the current date with hour, minute and second set to zero.
    val todayBeginCal = Calendar.getInstance()
    todayBeginCal.set(Calendar.YEAR, date.get(Calendar.YEAR))
    todayBeginCal.set(Calendar.MONTH, date.get(Calendar.MONTH))
    todayBeginCal.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH))
    todayBeginCal.set(Calendar.HOUR_OF_DAY, 0)
    todayBeginCal.set(Calendar.MINUTE, 0)
    todayBeginCal.set(Calendar.SECOND, 0)

    val yesterdayBeginCal = Calendar.getInstance()
    yesterdayBeginCal.set(Calendar.YEAR, todayBeginCal.get(Calendar.YEAR))
    yesterdayBeginCal.set(Calendar.MONTH, todayBeginCal.get(Calendar.MONTH))
    // Day of month minus one. Calendar is lenient by default, so on the 1st this rolls back into
    // the previous month.
    yesterdayBeginCal.set(Calendar.DAY_OF_MONTH, todayBeginCal.get(Calendar.DAY_OF_MONTH) - 1)
    yesterdayBeginCal.set(Calendar.HOUR_OF_DAY, 0)
    yesterdayBeginCal.set(Calendar.MINUTE, 0)
    yesterdayBeginCal.set(Calendar.SECOND, 0)

    val frontDayBeginCal = Calendar.getInstance()
    frontDayBeginCal.set(Calendar.YEAR, yesterdayBeginCal.get(Calendar.YEAR))
    frontDayBeginCal.set(Calendar.MONTH, yesterdayBeginCal.get(Calendar.MONTH))
    frontDayBeginCal.set(Calendar.DAY_OF_MONTH, yesterdayBeginCal.get(Calendar.DAY_OF_MONTH) - 1)
    frontDayBeginCal.set(Calendar.HOUR_OF_DAY, 0)
    frontDayBeginCal.set(Calendar.MINUTE, 0)
    frontDayBeginCal.set(Calendar.SECOND, 0)

    val moreDayBeginCal = Calendar.getInstance()
    moreDayBeginCal.set(Calendar.YEAR, frontDayBeginCal.get(Calendar.YEAR))
    // One month before the start of the day before yesterday; it bounds the short month-and-day
    // label.
    moreDayBeginCal.set(Calendar.MONTH, frontDayBeginCal.get(Calendar.MONTH) - 1)
    moreDayBeginCal.set(Calendar.DAY_OF_MONTH, frontDayBeginCal.get(Calendar.DAY_OF_MONTH))
    moreDayBeginCal.set(Calendar.HOUR_OF_DAY, 0)
    moreDayBeginCal.set(Calendar.MINUTE, 0)
    moreDayBeginCal.set(Calendar.SECOND, 0)

    date.time = dateTime
    var dateString = java.text.SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(dateTime)
    // Splitting at the space puts the date part at index 0 and the HH:mm part at index 1.
    val parsedDate = dateString.split(" ")
    // Chooses in order: the time alone for today, 昨天 or 前天 plus the time for the two days before,
    // the month and day (the text after 年) within about a month, and otherwise the full formatted
    // string.
    if (date.after(todayBeginCal)) {
        dateString = parsedDate[1]
    } else if (date.before(todayBeginCal) && date.after(yesterdayBeginCal)) {
        dateString = "昨天 " + parsedDate[1]
    } else if (date.before(yesterdayBeginCal) && date.after(frontDayBeginCal)) {
        dateString = "前天 " + parsedDate[1]
    } else if (moreDayBeginCal.before(date)) {
        dateString = parsedDate.first().split("年")[1]
    }

    return dateString
}

fun Long.timeStampToShortDate(): String {
    val dateTime = Date(this * 1000)
    return java.text.SimpleDateFormat("MM-dd HH:mm").format(dateTime)
}

fun Long.timeStampToLongDate(): String {
    val dateTime = Date(this * 1000)
    return java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dateTime)
}

fun Long.timeStampToChineseDate(): String {
    val dateTime = Date(this * 1000)
    return java.text.SimpleDateFormat("yyyy年MM月dd日").format(dateTime)
}

/**
 * Treats the receiver as a deadline in seconds and reports the largest whole unit of time left.
 */
fun Long.countdown(): String {
    val nowTimestamp = System.currentTimeMillis() / 1000
    val leftDayNumbers = (this - nowTimestamp) / 60 / 60 / 24
    val leftHourNumbers = (this - nowTimestamp) / 60 / 60
    val leftMinuteNumbers = (this - nowTimestamp) / 60

    // Example: 90000 seconds left gives 1 day, so "1 天"; 7200 gives 0 days and "2 小时"; a past
    // deadline makes all three counts zero or negative, giving "已截止".
    return when {
        leftDayNumbers > 0 -> "$leftDayNumbers 天"
        leftHourNumbers > 0 -> "$leftHourNumbers 小时"
        leftMinuteNumbers > 0 -> "$leftMinuteNumbers 分钟"
        leftDayNumbers <= 0 && leftHourNumbers <= 0 && leftMinuteNumbers <= 0 -> "已截止"
        else -> ""
    }
}
