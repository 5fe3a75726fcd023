package com.huaban.android.muse.activities

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import com.huaban.android.muse.R
import io.realm.Realm

/**
 * Base of every screen: owns the screen's Realm instance (opened on first use, closed with the
 * screen), the back-arrow toolbar and the slide-up "modal" transitions.
 */
open class BaseActivity : AppCompatActivity() {

    private val realmDelegate = lazy { Realm.getDefaultInstance() }
    val realm: Realm by realmDelegate

    /**
     * Titles the layout's R.id.toolbar (else the ToolbarManager's toolbar) and makes its arrow go
     * back; a screen with neither is left as it is.
     */
    fun initDefaultTitle(title: String?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar) ?: (this as? ToolbarManager)?.toolbar ?: return
        toolbar.title = title ?: ""
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    fun startModalActivity(intent: Intent) {
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_bottom, 0)
    }

    fun startModalActivityForResult(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
        overridePendingTransition(R.anim.slide_in_bottom, 0)
    }

    /**
     * Calls super.finish(), not finish(), because subclasses route their finish() here.
     */
    fun finishModal() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }

    override fun onDestroy() {
        if (realmDelegate.isInitialized()) realm.close()
        super.onDestroy()
    }
}
