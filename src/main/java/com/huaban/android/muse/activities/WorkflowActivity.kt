/*
 * Takes the order from the intent once and titles the screen with its name, or its service's name
 * when the name is null. Below that, a tabbed pager holds two fragments: the workflow of the order
 * id and the checkpoints of the whole order.
 */
package com.huaban.android.muse.activities

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import com.huaban.android.muse.R
import com.huaban.android.muse.fragments.CheckPointsFragment
import com.huaban.android.muse.fragments.WorkflowFragment
import com.huaban.android.muse.models.api.jsonToOrder
import kotlinx.android.synthetic.main.activity_workflow.*

/**
 * An order's workflow (messages, files and the actions of its status) and its checkpoints, as two
 * tabs. Opened with the order JSON under EXTRA_ORDER, also as muse://activity_workflow?extra_order=…
 */
class WorkflowActivity : BaseActivity() {

    companion object {
        val EXTRA_ORDER = "extra_order"
    }

    // Lazy, so the extra is parsed on first use in onCreate.
    val mOrder by lazy { intent.getStringExtra(EXTRA_ORDER).jsonToOrder() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workflow)
        initDefaultTitle(mOrder.name ?: mOrder.service.name)
        viewpager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // getItem and getPageTitle must agree on the positions: 0 is the workflow, any other
            // position is the checkpoints, and getCount keeps the pager to 2.
            override fun getItem(position: Int): Fragment =
                    if (position == 0) WorkflowFragment.newInstance(mOrder.orderId) else CheckPointsFragment.newInstance(mOrder)

            override fun getCount() = 2

            override fun getPageTitle(position: Int): CharSequence =
                    getString(if (position == 0) R.string.workflow_tab_messages else R.string.workflow_tab_checkpoints)
        }
        tabLayout.setupWithViewPager(viewpager)
    }
}
