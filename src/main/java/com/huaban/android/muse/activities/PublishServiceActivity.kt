/*
 * Hosts one PublishServiceFragment in a fragment-only layout. The fragment may be seeded with a
 * service decoded from a string extra. startEdit is the entry point that supplies that string; any
 * other launch without the extra gives the fragment null. Back presses open a confirmation dialog,
 * and the activity closes only after the user confirms.
 */
package com.huaban.android.muse.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.afollestad.materialdialogs.MaterialDialog
import com.huaban.android.muse.R
import com.huaban.android.muse.fragments.PublishServiceFragment
import com.huaban.android.muse.models.api.toService

class PublishServiceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_only_fragment)
        val title = getString(R.string.publish_title)
        initDefaultTitle(title)
        // The extra is absent when the activity is started without startEdit, so the safe call
        // passes null to newInstance instead of calling toService on nothing.
        val serviceInfo = intent.getStringExtra(EXTRA_SERVICE)
        val service = serviceInfo?.toService()
        val transation = supportFragmentManager.beginTransaction()
        transation.add(R.id.fragmentContainer, PublishServiceFragment.newInstance(service))
        transation.commit()
    }

    // Ask for confirmation before leaving, since unsaved input would be lost
    override fun onBackPressed() {
        MaterialDialog.Builder(this)
                .title(R.string.common_confirm_cancel)
                .content(R.string.desc_list_confirm_data_losing)
                .onPositive { dialog, which -> super.onBackPressed() }
                .positiveText(R.string.common_confirm)
                .negativeText(R.string.common_cancel)
                .show()
    }

    companion object {

        fun startEdit(context: Context, serviceInfo: String) {
            val intent = Intent(context, PublishServiceActivity::class.java)
            intent.putExtra(PublishServiceActivity.EXTRA_SERVICE, serviceInfo)
            context.startActivity(intent)
        }

        val EXTRA_SERVICE = "extra_service"
    }
}
