/*
 * Hosts SubmitRequirementFragment inside the single-fragment layout under a fixed toolbar title.
 */
package com.huaban.android.muse.activities

import android.os.Bundle

import com.huaban.android.muse.R
import com.huaban.android.muse.fragments.SubmitRequirementFragment

class SubmitRequirementActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_only_fragment)
        initDefaultTitle("提交需求")
        // A new fragment instance is added to fragmentContainer each time onCreate runs.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.fragmentContainer, SubmitRequirementFragment.newInstance())
        transaction.commit()
    }
}
