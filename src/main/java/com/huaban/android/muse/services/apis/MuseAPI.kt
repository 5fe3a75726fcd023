package com.huaban.android.muse.services.apis

object MuseAPI {
    /**
     * Default for the limit query in the paged endpoints of these interfaces.
     */
    val kDefaultPageLimit = 30
    @get:JvmName("defaultPageLimit") val defaultPageLimit get() = kDefaultPageLimit
    fun getDefaultPageLimit() = kDefaultPageLimit
    val instance get() = this
}
