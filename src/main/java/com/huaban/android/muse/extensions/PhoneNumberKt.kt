/*
 * Checks whether a string is exactly eleven digits with a leading 1.
 */
package com.huaban.android.muse.extensions

import java.util.regex.Pattern

fun String.isPhoneNumber(): Boolean {
    return !this.isBlank() && Pattern.matches("^1\\d{10}\$", this)
}
