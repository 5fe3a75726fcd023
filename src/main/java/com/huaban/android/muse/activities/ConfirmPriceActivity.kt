/*
 * Price-confirmation screen. start stores a serialized order string as an extra, and onCreate
 * parses it with jsonToOrder. The result, which may be null, goes to a ConfirmPriceFragment in the
 * shared container.
 */
package com.huaban.android.muse.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.huaban.android.muse.R
import com.huaban.android.muse.fragments.ConfirmPriceFragment
import com.huaban.android.muse.models.api.jsonToOrder

class ConfirmPriceActivity : BaseActivity() {

    companion object {
        val EXTRA_ORDER = "extra_order"

        /**
         * serviceInfo is stored under EXTRA_ORDER, so it must be in the JSON form that jsonToOrder
         * parses in onCreate.
         */
        fun start(context: Context, serviceInfo: String) {
            val intent = Intent(context, ConfirmPriceActivity::class.java)
            intent.putExtra(EXTRA_ORDER, serviceInfo)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_only_fragment)
        initDefaultTitle(getString(R.string.publish_title))

        val orderJson: String? = intent.getStringExtra(EXTRA_ORDER)
        // If the extra is absent, no parsing happens and the fragment is created with a null
        // order.
        val order = if (orderJson != null) orderJson.jsonToOrder() else null
        supportFragmentManager.beginTransaction().apply {
            add(R.id.fragmentContainer, ConfirmPriceFragment.newInstance(order))
        }.commit()
    }

}
