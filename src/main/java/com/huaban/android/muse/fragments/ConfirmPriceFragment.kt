/*
 * Collects a price and a completion period for an order and sends them back over EventBus. The
 * order arrives as a JSON string in the fragment arguments and is decoded lazily on first use.
 * onViewCreated fills the form from that order. The confirm button checks the form, posts an
 * OrderConfirm and finishes the host activity.
 */
package com.huaban.android.muse.fragments

import android.os.Bundle
import android.view.View
import android.widget.Spinner
import com.huaban.android.muse.R
import com.huaban.android.muse.adapters.CheckedSpinnerAdapter
import com.huaban.android.muse.extensions.allKeyUnits
import com.huaban.android.muse.extensions.allReadableUnits
import com.huaban.android.muse.fragments.common.BaseFragment
import com.huaban.android.muse.models.api.Order
import com.huaban.android.muse.models.api.OrderConfirm
import com.huaban.android.muse.models.api.jsonToOrder
import com.huaban.android.muse.models.api.toJsonString
import kotlinx.android.synthetic.main.fragment_confirm_price.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class ConfirmPriceFragment : BaseFragment() {

    companion object {

        val EXTRA_ORDER: String = "extra_order"

        fun newInstance(order: Order?) =
                ConfirmPriceFragment().apply {

                    val bundle = Bundle().apply {
                        // With a null order the stored string is null, so mOrder also decodes to
                        // null.
                        putString(EXTRA_ORDER, order?.toJsonString())
                    }

                    this.arguments = bundle
                }
    }

    override fun getLayoutId(): Int = R.layout.fragment_confirm_price

    val mOrder: Order? by lazy { arguments?.getString(EXTRA_ORDER)?.jsonToOrder() }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initSpinner(circleSpinner)

        // Left empty without an order or a completion period, so the check below asks for one.
        textFieldDuration.setText(mOrder?.service?.completeIn?.number?.toString())

        // A missing, zero or negative price leaves the field empty, so the confirm check makes the
        // user enter one.
        if ( (mOrder?.price ?: 0.00) > 0.00001) {
            textFieldPrice.setText(mOrder?.price?.toString())
        }

        // Runs after initSpinner, so the order's unit replaces that default selection.
        circleSpinner.setSelection(allKeyUnits().indexOf(mOrder?.service?.completeIn?.unit))

        buttonConfirmPrice.onClick {
            if (textFieldPrice.text.isEmpty()) {
                activity.toast("定价不能为空")
                return@onClick
            } else if (textFieldDuration.text.isEmpty()) {
                activity.toast("项目周期不能为空")
                return@onClick
            }

            // The readable label's position picks the key at the same index, so the two unit lists
            // must stay in the same order.
            EventBus.getDefault().post(
                    OrderConfirm(
                            price = textFieldPrice.text.toString().toDouble(),
                            duration = textFieldDuration.text.toString().toInt(),
                            unit = allKeyUnits()[allReadableUnits().indexOf(circleSpinner.selectedItem as String)]
                    )
            )

            // The activity closes right after posting, so subscribers outside this screen must
            // already be registered to get the result.
            activity.finish()
        }
    }

    private fun initSpinner(spinner: Spinner) {
        val adapter = CheckedSpinnerAdapter(context, R.layout.spinner_checked_toolbar, resources.getStringArray(R.array.service_time_units).toList(), spinner)
        adapter.setDropDownViewResource(R.layout.spinner_toolbar_item)
        spinner.adapter = adapter
        // Index 2 is the default unit until the order's own unit is applied.
        spinner.setSelection(2, true)
    }
}
