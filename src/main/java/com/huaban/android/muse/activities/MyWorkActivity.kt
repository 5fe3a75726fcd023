/*
 * Shows the signed-in user's services by adding a UserServiceFragment, built from the current
 * user's id, to the single fragment container.
 */
package com.huaban.android.muse.activities

import android.os.Bundle
import com.huaban.android.muse.R
import com.huaban.android.muse.extensions.getCurrentHBUser
import com.huaban.android.muse.fragments.UserServiceFragment

class MyWorkActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_only_fragment)
        initDefaultTitle(getString(R.string.my_work_title))

        // A recreated screen gets its list back from the saved state.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            // The force unwrap requires a signed-in user when this screen opens.
            transaction.add(R.id.fragmentContainer,UserServiceFragment.newInstance(getCurrentHBUser()!!.userId))
            transaction.commit()
        }
    }
}
