package org.jetbrains.anko.f.a

import android.support.v4.widget.SwipeRefreshLayout

/**
 * Adapts a Kotlin lambda to the refresh listener; every pull-to-refresh calls it.
 */
private class k(private val a: () -> Unit): SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        a()
    }
}
