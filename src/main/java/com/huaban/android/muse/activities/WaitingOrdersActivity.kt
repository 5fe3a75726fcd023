/*
 * Shows a list of waiting orders by placing an OrderListFragment into a single-fragment layout,
 * with the title taken from a string resource. The order type comes from the launching intent.
 */
package com.huaban.android.muse.activities

import android.os.Bundle
import com.huaban.android.muse.R
import com.huaban.android.muse.fragments.OrderListFragment

class WaitingOrdersActivity: BaseActivity() {
    companion object {
        val EXTRA_TYPE = "extra_type"
    }

    /**
     * The type is read from the intent on first use in onCreate. It is null when the extra is
     * absent.
     */
    val mType by lazy {
        intent.getStringExtra(EXTRA_TYPE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_only_fragment)
        val title = getString(R.string.wp_waiting)
        this.initDefaultTitle(title)

        supportFragmentManager.beginTransaction().apply {
            // mType is passed to the fragment unchanged, together with the fixed argument 3.
            add(R.id.fragmentContainer, OrderListFragment.newInstance(mType, 3))
            commit()
        }
    }
}
