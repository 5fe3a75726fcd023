package com.huaban.android.muse.models

/**
 * A row of a settings list. target is the link opened on tap; showArrow marks a row that leads on,
 * showDivider a row that ends a group, isShow a row that is listed at all.
 */
data class Menu(
        val title: String?,
        val subtitle: String?,
        val showArrow: Boolean,
        val target: String?,
        val showDivider: Boolean,
        val avatarUrl: String?,
        val isShow: Boolean = true
)
