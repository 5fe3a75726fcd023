/*
 * Reads the requirement id and name, plus an optional price and count, from the intent, which
 * startEdit builds. The submit button checks that both inputs parse, then sends them to the
 * sign-up API and closes the screen on success.
 */
package com.huaban.android.muse.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.huaban.android.muse.R
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.services.apis.RequirementAPI
import kotlinx.android.synthetic.main.activity_sign_requirement.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/**
 * Signs up for an official requirement with a quoted price and count, or edits the sign-up when
 * both are given. The requirement screen reloads when it resumes.
 */
class SignRequirementActivity : BaseActivity() {

    companion object {
        val EXTRA_ID = "extra_requirement_id"
        val EXTRA_NAME = "extra_requirement_name"
        val EXTRA_PRICE = "extra_price"
        val EXTRA_COUNT = "extra_count"

        /**
         * Price and count are put only when given, so onCreate, which checks hasExtra, prefills
         * only those fields.
         */
        fun startEdit(context: Context, id: Long, name: String, price: Double? = null, count: Int? = null) {
            val intent = Intent(context, SignRequirementActivity::class.java)
            intent.putExtra(EXTRA_ID, id)
            intent.putExtra(EXTRA_NAME, name)
            price?.let { intent.putExtra(EXTRA_PRICE, it) }
            count?.let { intent.putExtra(EXTRA_COUNT, it) }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_requirement)
        initDefaultTitle("报名")
        requirementName.text = intent.getStringExtra(EXTRA_NAME)
        // A Double prints with a decimal point, so a price of 12 shows as 12.0.
        if (intent.hasExtra(EXTRA_PRICE)) priceInput.setText("${intent.getDoubleExtra(EXTRA_PRICE, 0.0)}")
        if (intent.hasExtra(EXTRA_COUNT)) countInput.setText("${intent.getIntExtra(EXTRA_COUNT, 0)}")

        signSubmitBtn.onClick {
            // Input that does not parse, such as "3.5" for the count or an empty field, gives null
            // and a prompt instead of a request.
            val price = priceInput.text.toString().toDoubleOrNull()
            val count = countInput.text.toString().toIntOrNull()
            // The price is checked first, so with both fields empty only the price prompt shows.
            if (price == null) toast("请填写报价")
            else if (count == null) toast("请填写数量")
            else ApiClient.create(RequirementAPI::class.java)
                    .signRequirement(intent.getLongExtra(EXTRA_ID, 0), price, count)
                    .enqueueWithBlock { throwable, response, call ->
                        if (!isFinishing) {
                            // A null response counts as a failure, as does an error status.
                            if (throwable == null && response?.isSuccessful == true) {
                                toast("报名成功")
                                finish()
                            } else {
                                toast("报名失败")
                            }
                        }
                    }
        }
    }
}
