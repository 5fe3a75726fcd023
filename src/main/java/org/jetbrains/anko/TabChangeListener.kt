/*
 * Adapts a lambda to TabHost's tab-change listener, handing it each new tab's id.
 */
package org.jetbrains.anko

import android.widget.TabHost

private class TabChangeListener(private val listener: (tabId: String) -> Unit) : TabHost.OnTabChangeListener {
    override fun onTabChanged(tabId: String) {
        listener(tabId)
    }
}
