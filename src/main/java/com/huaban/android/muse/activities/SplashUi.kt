/*
 * Lays out the splash screen in code with Anko: a vertical layout that centres one text view
 * showing the app name.
 */
package com.huaban.android.muse.activities

import android.view.Gravity
import android.view.View
import com.huaban.android.muse.R
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

/**
 * The splash screen: the app's name on the brand colour.
 */
class SplashUi : AnkoComponent<SplashActivity> {
    override fun createView(ui: AnkoContext<SplashActivity>): View {
        with(ui) {
            return verticalLayout {
                gravity = Gravity.CENTER
                // Colours come from resources through the context of the layout being built.
                backgroundColor = context.resources.getColor(R.color.colorPrimary)
                textView(R.string.app_name) {
                    // A plain float sets the size in sp, so 32f is 32sp.
                    textSize = 32f
                    textColor = context.resources.getColor(R.color.white)
                }
            }
        }
    }
}
