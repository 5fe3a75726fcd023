// Stand-in for Anko's listeners, toasts, dimensions, finders and view properties, as the app calls them.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

const val matchParent: Int = -1 // ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = -2 // ViewGroup.LayoutParams.WRAP_CONTENT

fun View.onClick(l: (View?) -> Unit) = setOnClickListener(l)

fun View.onTouch(l: (View, MotionEvent) -> Boolean) = setOnTouchListener(l)

fun AdapterView<*>.onItemClick(l: (AdapterView<*>?, View?, Int, Long) -> Unit) = setOnItemClickListener(l)

fun CompoundButton.onCheckedChange(l: (CompoundButton?, Boolean) -> Unit) = setOnCheckedChangeListener(l)

fun Context.toast(text: CharSequence) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

fun Context.toast(textRes: Int) = Toast.makeText(this, textRes, Toast.LENGTH_SHORT).show()

fun Context.dip(value: Int): Int = dip(value.toFloat())

fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()

fun View.dip(value: Int): Int = context.dip(value)

fun View.dip(value: Float): Int = context.dip(value)

@Suppress("UNCHECKED_CAST")
fun <T : View> Activity.find(id: Int): T = findViewById<View>(id) as T

@Suppress("UNCHECKED_CAST")
fun <T : View> View.find(id: Int): T = findViewById<View>(id) as T

val Context.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(this)

/**
 * Reading a set-only property throws `UnsupportedOperationException` here, whereas Anko throws its
 * own `AnkoException`.
 */
private fun noGetter(): Nothing = throw UnsupportedOperationException("This property can only be set")

var View.backgroundColor: Int
    get() = noGetter()
    set(value) = setBackgroundColor(value)

var View.bottomPadding: Int
    get() = paddingBottom
    set(value) = setPadding(paddingLeft, paddingTop, paddingRight, value)

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var ImageView.imageResource: Int
    get() = noGetter()
    set(value) = setImageResource(value)

var ImageView.imageURI: Uri?
    get() = noGetter()
    set(value) = setImageURI(value)
