/*
 * A numeric stepper view that inflates a layout with a decrease button, an increase button and a
 * text view, and keeps the current amount only as that text. Each click parses the text back to an
 * Int and moves it one step, staying within minValue..maxValue. The new amount is then reported to
 * valueChangeCallback and also posted as a StepperChangedEvent on the default EventBus.
 */
package com.huaban.android.muse.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.huaban.android.muse.R
import com.huaban.android.muse.utils.event.StepperChangedEvent
import kotlinx.android.synthetic.main.layout_stepper.view.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.onClick

class StepperBar(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var valueChangeCallback: ((Int) -> Unit)? = null
    var maxValue: Int = 100
    var minValue: Int = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_stepper, this)
        buttonDecrease.onClick {
            // toInt() throws if the text is not a plain integer, for example if it is empty, so
            // the text must always hold a number.
            var currentAmount = textViewAmount.text.toString().toInt()
            if (currentAmount > minValue) {
                currentAmount--
            }
            textViewAmount.text = currentAmount.toString()
            // This sets the StepperBar's own enabled flag: it becomes false once the amount
            // reaches minValue, e.g. at 1→0 with minValue 0.
            isEnabled = currentAmount > minValue
            valueChangeCallback?.invoke(currentAmount)
            EventBus.getDefault().post(StepperChangedEvent(currentAmount))
        }
        buttonIncrease.onClick {
            var currentAmount = textViewAmount.text.toString().toInt()
            if (currentAmount < maxValue) {
                currentAmount++
            }
            textViewAmount.text = currentAmount.toString()
            isEnabled = currentAmount < maxValue
            valueChangeCallback?.invoke(currentAmount)
            EventBus.getDefault().post(StepperChangedEvent(currentAmount))
        }
    }

    fun currentAmount(): Int = textViewAmount.text.toString().toInt()
    fun setStepperAmount(amount: Int?) {
        // A null amount shows as "0". No clamping to min/max is done here, and neither the
        // callback nor the event fires.
        textViewAmount.text = amount?.toString() ?: "0"
    }
}
