package com.huaban.android.muse.models

/**
 * The latest app release named in the config (apps.android).
 */
data class AppVersion(val version: String = "", val changelog: String? = null, val url: String = "")
