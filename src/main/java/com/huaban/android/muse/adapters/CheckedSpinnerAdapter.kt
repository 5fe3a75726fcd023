package com.huaban.android.muse.adapters

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import android.widget.Spinner

/**
 * A String spinner adapter whose drop-down checks the row of the spinner's current selection
 * (when the drop-down row is a CheckedTextView).
 */
class CheckedSpinnerAdapter(context: Context, @LayoutRes layout: Int, items: List<String>, val spinner: Spinner)
    : ArrayAdapter<String>(context, layout, items) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent)
        (view as? CheckedTextView)?.isChecked = position == spinner.selectedItemPosition
        return view
    }
}
