/*
 * Hosts ServiceDescFragment full screen, passing it a JSON list of ServiceDesc taken from the
 * intent. start encodes the list and launches this screen for a result from a calling fragment. A
 * back press asks for confirmation first and only then finishes with RESULT_CANCELED, so edits are
 * dropped only after the user agrees.
 */
package com.huaban.android.muse.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.huaban.android.muse.R
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.fragments.ServiceDescFragment
import com.huaban.android.muse.models.api.ServiceDesc

class ServiceDescActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_only_fragment)
        // The shared layout's toolbar is hidden here.
        findViewById<View>(R.id.toolbar).visibility = View.GONE

        val fragment = ServiceDescFragment.newInstance(intent.getStringExtra(KEY_DESC_LIST))
        supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, fragment)
                .commit()
    }

    /**
     * super is never called, so the back key alone cannot close the screen; only the dialog's
     * positive button finishes it.
     */
    override fun onBackPressed() {
        MaterialDialog.Builder(this)
                .title(R.string.common_confirm_cancel)
                .content(R.string.desc_list_confirm_data_losing)
                .onPositive { _, _ ->
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
                .positiveText(R.string.common_confirm)
                .negativeText(R.string.common_cancel)
                .show()
    }

    companion object {
        val KEY_DESC_LIST = "key_desc_list"
        /**
         * The calling fragment's onActivityResult receives this request code.
         */
        val REQUEST_CODE_EDIT_DESC = 0x4321
        fun start(fragment: Fragment, descList: List<ServiceDesc>?) {
            val intent = Intent(fragment.context, ServiceDescActivity::class.java)
            // A null list is sent as an encoded empty list, so the fragment always gets a JSON
            // array rather than a missing extra.
            if (descList == null) {
                intent.putExtra(KEY_DESC_LIST, ApiClient.gson.toJson(listOf<ServiceDesc>()))
            } else {
                intent.putExtra(KEY_DESC_LIST, ApiClient.gson.toJson(descList))
            }
            fragment.startActivityForResult(intent, REQUEST_CODE_EDIT_DESC)
        }

    }

}
