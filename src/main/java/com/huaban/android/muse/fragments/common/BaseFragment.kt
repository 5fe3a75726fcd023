package com.huaban.android.muse.fragments.common

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.huaban.android.muse.activities.BaseActivity
import io.realm.Realm

/**
 * Base of the app's fragments: inflates getLayoutId() and owns a Realm instance, opened on first
 * use and closed with the fragment.
 */
abstract class BaseFragment : Fragment() {

    private val realmDelegate = lazy { Realm.getDefaultInstance() }
    val realm: Realm by realmDelegate

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(getLayoutId(), container, false)

    /** The fragment's view, which must exist (support 28 has no requireView()). */
    fun requireView(): View = view!!

    /**
     * Opens the screen the way the hosting BaseActivity opens modal screens.
     */
    fun jumpTo(intent: Intent) {
        (activity as BaseActivity).startModalActivity(intent)
    }

    override fun onDestroy() {
        if (realmDelegate.isInitialized()) realm.close()
        super.onDestroy()
    }
}
