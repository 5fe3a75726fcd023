/*
 * Signup stays open until closeEntryAt (epoch seconds), inclusive; a requirement is signed once
 * entry is set.
 */
package com.huaban.android.muse.models.api

fun Requirement.isSigning() = closeEntryAt >= System.currentTimeMillis()/1000

fun Requirement.isSigned() = entry != null
