/*
 * Adds a SimpleDraweeView builder to Anko layouts, which DesignerAdapter uses for its avatars.
 */
package com.huaban.android.muse.adapters

import android.view.ViewManager

import com.facebook.drawee.view.SimpleDraweeView

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.simpleDrawView(theme: Int = 0, init: SimpleDraweeView.() -> Unit) =
        ankoView({ SimpleDraweeView(it) }, theme, init)
