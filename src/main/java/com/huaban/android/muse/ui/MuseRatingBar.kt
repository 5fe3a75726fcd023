package com.huaban.android.muse.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.RatingBar

/**
 * The app's five-star rating bar, in the small star style so it fits a row of text.
 */
class MuseRatingBar(context: Context, attrs: AttributeSet?) : RatingBar(context, attrs, android.R.attr.ratingBarStyleSmall) {

    /**
     * True blocks rating changes by touch; false takes them.
     */
    fun onRatingChangeListener(indicator: Boolean) = setIsIndicator(indicator)
}
