/*
 * Adapts a Kotlin lambda to the SwipeRefreshLayout refresh listener interface, invoking it on each
 * refresh.
 */
package org.jetbrains.anko.support.v4

import android.support.v4.widget.SwipeRefreshLayout

private class SwipeRefreshListener(private val listener: () -> Unit): SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        listener()
    }
}
