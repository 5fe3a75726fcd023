/*
 * Builds the photo viewer's layout in code through Anko rather than from XML; the root is a single
 * ViewPager.
 */
package com.huaban.android.muse.activities

import android.graphics.Color
import android.support.v4.view.ViewPager
import android.view.View
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView

/**
 * The photo viewer: one full-screen pager on black, found again by pagerId.
 */
class PhotoActivityUi : AnkoComponent<PhotoActivity> {
    companion object {
        /**
         * Assigned to the pager in createView; the activity must look the pager up with this same
         * value.
         */
        val pagerId = 30561
    }

    override fun createView(ui: AnkoContext<PhotoActivity>): View {
        with(ui) {
            return ankoView({ ViewPager(it) }, 0) {
                id = pagerId
                backgroundColor = Color.BLACK
            }
        }
    }
}
