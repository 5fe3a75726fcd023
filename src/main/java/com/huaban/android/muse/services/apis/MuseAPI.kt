/*
 * Holds the shared page size of 30 used as the default limit.
 */
package com.huaban.android.muse.services.apis

object MuseAPI {
    val kDefaultPageLimit = 30
    val defaultPageLimit get() = kDefaultPageLimit
}
