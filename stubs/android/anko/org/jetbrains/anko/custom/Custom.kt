// Stand-in for Anko's org.jetbrains.anko.custom.ankoView: the same builder as org.jetbrains.anko.ankoView.
package org.jetbrains.anko.custom

import android.content.Context
import android.view.View
import android.view.ViewManager
import org.jetbrains.anko.ankoView as baseAnkoView

inline fun <T : View> ViewManager.ankoView(factory: (Context) -> T, theme: Int, init: T.() -> Unit): T =
        baseAnkoView(factory, theme, init)
