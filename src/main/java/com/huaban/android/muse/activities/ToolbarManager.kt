package com.huaban.android.muse.activities

import android.support.v7.widget.Toolbar

/**
 * A screen that owns a toolbar and puts its menu there.
 */
interface ToolbarManager {

    val toolbar: Toolbar

    fun setToolbarMenu(menuRes: Int, listener: Toolbar.OnMenuItemClickListener) {
        toolbar.menu.clear()
        toolbar.inflateMenu(menuRes)
        toolbar.setOnMenuItemClickListener(listener)
    }
}
