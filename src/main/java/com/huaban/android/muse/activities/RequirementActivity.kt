/*
 * Shows one requirement. Each resume fetches it by the id extra behind a non-cancelable progress
 * dialog, then fills the sign button, deadline text and an HTML detail page. A failed fetch shows
 * a toast and closes the activity. The WebView adds the access-token header only for pages on the
 * API's scheme, host and port. The back key steps through WebView history before leaving. The sign
 * button opens SignRequirementActivity, prefilled with the current entry's price and number when
 * the user has already signed.
 */
package com.huaban.android.muse.activities

import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebView
import android.webkit.WebViewClient
import com.afollestad.materialdialogs.MaterialDialog
import com.huaban.android.muse.R
import com.huaban.android.muse.services.ApiClient
import com.huaban.android.muse.extensions.enqueueWithBlock
import com.huaban.android.muse.extensions.removeUnSafeInterface
import com.huaban.android.muse.extensions.timeStampToChineseDate
import com.huaban.android.muse.models.api.Requirement
import com.huaban.android.muse.models.api.isSigned
import com.huaban.android.muse.services.apis.RequirementAPI
import kotlinx.android.synthetic.main.activity_requirement.*
import submodules.huaban.common.auth.AccountManager
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class RequirementActivity : BaseActivity() {

    /**
     * Null until the first successful fetch, and replaced on every later resume.
     */
    var mRequirement: Requirement? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_requirement)
        initDefaultTitle("项目详情")
    }

    override fun onResume() {
        super.onResume()
        loadRequirement()
    }

    private fun loadRequirement() {
        val dialog = MaterialDialog.Builder(this)
                .title("请稍后")
                .content("正在获取需求详情")
                .cancelable(false)
                .progress(true, 0)
                .show()

        // A missing id extra requests id 0. The isFinishing check skips all UI work if the
        // activity closed while the request was in flight.
        ApiClient.create(RequirementAPI::class.java).getRequirement(intent.getLongExtra(EXTRA_REQUIREMENT_ID, 0)).enqueueWithBlock { throwable, response, call ->
            if (!isFinishing) {
                dialog.dismiss()
                if (throwable == null && response != null && response.body() != null) {
                    // Must be assigned before the three init calls, since each reads mRequirement.
                    mRequirement = response.body()
                    initBtn()
                    initDeadLine()
                    initWebView()
                } else {
                    toast("获取需求详情失败")
                    finish()
                }
            }
        }
    }

    private fun initDeadLine() {
        deadLineText.text = "${mRequirement?.closeEntryAt?.timeStampToChineseDate()}"
    }

    private fun initWebView() {
        webview.settings.run { javaScriptEnabled = true }
        val headers = mapOf("access-token" to AccountManager.getInstance().token.accessToken)
        val apiUri = Uri.parse("${ApiClient.baseUrl()}")
        // Keep navigation inside the WebView and send the auth header with every page load on the API host
        webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (isApiUrl(apiUri, url)) {
                    webview.loadUrl(url, headers)
                } else {
                    webview.loadUrl(url)
                }
                // Returning true marks the URL as handled, because the client has already loaded
                // it itself, with or without headers.
                return true
            }
        }
        webview.removeUnSafeInterface()
        val url = "${ApiClient.baseUrl()}html/requirements/${mRequirement?.requirementId}/"
        webview.loadUrl(url, headers)
    }

    private fun isApiUrl(apiUri: Uri, url: String?): Boolean {
        if (url == null) return false
        val target = Uri.parse(url)
        return target.scheme.equals(apiUri.scheme, ignoreCase = true) &&
                target.host.equals(apiUri.host, ignoreCase = true) &&
                target.port == apiUri.port
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    private fun initBtn() {
        // A signed user reopens the form prefilled with their entry's price and number; everyone
        // else gets an empty form.
        if (mRequirement?.isSigned() == true) {
            signBtn.text = "已报名"
            signBtn.onClick {
                showSignDialog(mRequirement?.entry?.price, mRequirement?.entry?.number)
            }
        } else {
            signBtn.text = "报名"
            signBtn.onClick {
                showSignDialog()
            }
        }
    }

    /**
     * The prefilled path needs both previews non-null; if either is missing it falls back to the
     * plain form. A missing id becomes 0 and a missing name becomes empty.
     */
    private fun showSignDialog(previewPrice: Double? = null, previewCount: Int? = null) {
        val id = mRequirement?.requirementId ?: 0L
        val name = mRequirement?.name ?: ""
        previewPrice?.let { price ->
            previewCount?.let { count ->
                SignRequirementActivity.startEdit(this, id, name, price, count)
                // The let lambdas are inline, so this return leaves showSignDialog and the plain
                // startEdit call below does not run as well.
                return
            }
        }
        SignRequirementActivity.startEdit(this, id, name)
    }

    companion object {

        val EXTRA_REQUIREMENT_ID = "extra_requirement_id"
    }
}
