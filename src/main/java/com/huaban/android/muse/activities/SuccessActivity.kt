/*
 * Shows a confirmation screen whose toolbar title, texts, button label, step image and back
 * destination all come from intent extras. Callers use start, which stores each value under a
 * companion key, and bindExtras reads them back during onCreate. The button and the system back
 * action both go through goBack, which opens backUrl when one is set and finishes the screen in
 * every case.
 */
package com.huaban.android.muse.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.huaban.android.muse.R
import com.huaban.android.muse.utils.UrlRouter

import kotlinx.android.synthetic.main.activity_success.*

import org.jetbrains.anko.onClick

class SuccessActivity : BaseActivity() {
    companion object {
        val toolbarTitleKey = "extra_toolbar_title"
        val titleKey = "extra_title"
        val subtitleKey = "extra_subtitle"
        val tipKey = "extra_tip"
        val btnTextKey = "extra_btn_text"
        val stepImageResIdKey = "extra_step_image_res_id"
        val backUrlKey = "extra_back_url"
        /**
         * stepImageResId defaults to em_done and backUrl to null, meaning a plain finish on back.
         */
        fun start(context: Context,
                  toolbarTitle: String,
                  title: String,
                  subTitle: String,
                  tip: String,
                  backBtnText: String,
                  stepImageResId: Int? = R.drawable.em_done,
                  backUrl: String? = null
        ) {
            val intent = Intent(context, SuccessActivity::class.java)
            intent.putExtra(toolbarTitleKey, toolbarTitle)
            intent.putExtra(btnTextKey, backBtnText)
            intent.putExtra(titleKey, title)
            intent.putExtra(subtitleKey, subTitle)
            intent.putExtra(tipKey, tip)
            intent.putExtra(stepImageResIdKey, stepImageResId)
            intent.putExtra(backUrlKey, backUrl)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_success)
        bindExtras()
        backBtn.onClick { goBack() }
    }

    private fun goBack() {
        // When start received a null backUrl this is null, and isEmpty treats null and "" alike.
        val backUrl = intent.getStringExtra(backUrlKey)
        if (TextUtils.isEmpty(backUrl)) {
            finish()
        } else {
            // The route is opened from this activity before it finishes.
            UrlRouter(backUrl).open(this)
            finish()
        }
    }

    /**
     * super is not called, so the default back handling is replaced entirely by goBack.
     */
    override fun onBackPressed() {
        goBack()
    }

    private fun bindExtras() {
        val toolbarTitle = intent.getStringExtra(toolbarTitleKey)
        initDefaultTitle(toolbarTitle)
        subtitle.text = intent.getStringExtra(subtitleKey)
        successTitle.text = intent.getStringExtra(titleKey)
        tip.text = intent.getStringExtra(tipKey)
        backBtn.text = intent.getStringExtra(btnTextKey)
        // If no int extra is stored under the key, em_done is shown.
        stepImage.setImageResource(intent.getIntExtra(stepImageResIdKey, R.drawable.em_done))
    }
}
