/*
 * Hosts the collections list. It uses the shared single-container layout and the collections
 * title, then adds a new CollectionsFragment to fragmentContainer each time onCreate runs.
 */
package com.huaban.android.muse.activities

import android.os.Bundle
import com.huaban.android.muse.R
import com.huaban.android.muse.fragments.CollectionsFragment

class CollectionsActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_only_fragment)
        initDefaultTitle(getString(R.string.collections_title))

        supportFragmentManager.beginTransaction().apply {
            add(R.id.fragmentContainer, CollectionsFragment.newInstance())
        }.commit()
    }


}
