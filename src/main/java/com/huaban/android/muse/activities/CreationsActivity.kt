/*
 * Hosts one CreationsFragment, built from the user and board ids in the intent, under a title also
 * taken from the intent.
 */
package com.huaban.android.muse.activities

import android.os.Bundle
import com.huaban.android.muse.R
import com.huaban.android.muse.fragments.CreationsFragment

class CreationsActivity : BaseActivity() {
    companion object {
        val EXTRA_USER_ID = "extra_user_id"
        val EXTRA_BOARD_ID = "extra_board_id"
        val EXTRA_TITLE = "extra_title"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_only_fragment)
        // A missing title extra reaches initDefaultTitle as null, which it shows as an empty
        // title.
        initDefaultTitle(intent.getStringExtra(EXTRA_TITLE))

        supportFragmentManager.beginTransaction().apply {
            // A missing id extra reaches the fragment as 0.
            add(R.id.fragmentContainer, CreationsFragment.newInstance(
                    intent.getLongExtra(EXTRA_USER_ID, 0), intent.getLongExtra(EXTRA_BOARD_ID, 0)))
        }.commit()
    }
}
