package com.huaban.android.muse.fragments

import android.support.v4.app.Fragment

/**
 * The workspace's pages: the order list of a type (sold or bought) for a tab position.
 */
object FragmentFactory {
    fun create(type: String, position: Int): Fragment? = OrderListFragment.newInstance(type, position)
}
