/*
 * Hosts the service-publishing screen. It inflates the layout, sets the title and reads an
 * optional service string from the Intent. It converts that string with toService and adds a
 * PublishServiceFragment built from the result into the fragment container.
 */
package com.huaban.android.muse.activities

import android.os.Bundle
import com.huaban.android.muse.R
import com.huaban.android.muse.fragments.PublishServiceFragment
import com.huaban.android.muse.models.api.toService

class PublishActivity : BaseActivity() {
    // Intent extra key
    companion object {
        val serviceKey = "extra_service"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish)
        initDefaultTitle(getString(R.string.publish_title))

        // The safe call turns a missing extra into a null service, which newInstance receives as
        // is.
        val service = intent.getStringExtra(serviceKey)?.toService()
        val ft = supportFragmentManager.beginTransaction()
        ft.add(R.id.fragment_publish_container, PublishServiceFragment.newInstance(service))
        ft.commit()
    }
}
