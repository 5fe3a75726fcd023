/*
 * Adds an Anko DSL builder that creates a MuseRatingBar with no attribute set inside a
 * ViewManager.
 */
package com.huaban.android.muse.activities

import android.view.ViewManager
import com.huaban.android.muse.ui.MuseRatingBar
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.museRatingBar(theme: Int = 0, init: MuseRatingBar.() -> Unit): MuseRatingBar =
        ankoView({ MuseRatingBar(it, null) }, theme, init)
