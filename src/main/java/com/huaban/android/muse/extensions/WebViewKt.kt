/*
 * Removes three JavaScript interfaces from a WebView on API 11 through 16. API 11 is where
 * removeJavascriptInterface first exists.
 */
package com.huaban.android.muse.extensions

import android.os.Build
import android.webkit.WebView

fun WebView.removeUnSafeInterface() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
        // Any Throwable from the removal calls is ignored.
        try {
            this.removeJavascriptInterface("searchBoxJavaBridge_")
            this.removeJavascriptInterface("accessibility")
            this.removeJavascriptInterface("accessibilityTraversal")
        } catch (e: Throwable) {

        }
    }
}
