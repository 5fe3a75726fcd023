// Stand-in for the aspect-ratio layout library: a FrameLayout sized by an aspect (height divided by width).
package com.doctoror.aspectratiolayout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AspectRatioLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var aspect = 1f
    private var aspectType = 0

    fun setAspect(aspect: Float) {
        this.aspect = aspect
        requestLayout()
    }

    /** 0: the height follows the width (the default); 1: the width follows the height, where the height is fixed. */
    fun setAspectType(aspectType: Int) {
        this.aspectType = aspectType
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (aspectType == 1 && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            val width = (MeasureSpec.getSize(heightMeasureSpec) / aspect).toInt()
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec)
        } else {
            val height = (MeasureSpec.getSize(widthMeasureSpec) * aspect).toInt()
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        }
    }
}
