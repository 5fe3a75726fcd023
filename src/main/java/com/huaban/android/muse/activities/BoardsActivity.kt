/*
 * Shows the signed-in user's boards by setting the layout and title, then adding a BoardsFragment
 * for that user's id to the boardFragment container.
 */
package com.huaban.android.muse.activities

import android.os.Bundle
import com.huaban.android.muse.R
import com.huaban.android.muse.extensions.getCurrentHBUser
import com.huaban.android.muse.fragments.BoardsFragment

class BoardsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_boards)
        initDefaultTitle(getString(R.string.board_title))

        supportFragmentManager.beginTransaction().apply {
            // The !! requires a signed-in user; without one this throws before the fragment is
            // added.
            add(R.id.boardFragment, BoardsFragment.newInstance(getCurrentHBUser()!!.userId))
        }.commit()
    }
}
