// Stand-in for Anko's support-library Fragment helpers (toast, dip), which go through the fragment's activity.
package org.jetbrains.anko.support.v4

import android.support.v4.app.Fragment
import org.jetbrains.anko.dip
import org.jetbrains.anko.toast

fun Fragment.toast(text: CharSequence) = requireActivity().toast(text)

fun Fragment.dip(value: Int): Int = requireActivity().dip(value)
