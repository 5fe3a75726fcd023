package org.jetbrains.anko.f.a

import android.widget.TabHost

/**
 * Forwards each tab change to the lambda with the newly selected tab's id.
 */
private class l(private val a: (tabId: String) -> Unit) : TabHost.OnTabChangeListener {
    override fun onTabChanged(tabId: String) {
        a(tabId)
    }
}
