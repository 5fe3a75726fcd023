/*
 * Each switch counts as open only when its flag equals exactly 1.
 */
package com.huaban.android.muse.models.api

fun SectionOnOff.isChatOpen(): Boolean = this.private == 1
fun SectionOnOff.isNotificationOpen(): Boolean = this.notification == 1
