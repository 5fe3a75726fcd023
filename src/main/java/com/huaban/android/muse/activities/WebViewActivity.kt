/*
 * Shows one web page whose URL comes in the EXTRA_URL intent extra, and keeps link navigation
 * inside its own WebView. Callers open it through start(). onCreate inflates the layout and then
 * turns on JavaScript. It also sets a client that loads every clicked link in place and a chrome
 * client that copies each page title into the toolbar. The back key walks the WebView history
 * before it closes the activity.
 */
package com.huaban.android.muse.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.huaban.android.muse.R
import com.huaban.android.muse.extensions.removeUnSafeInterface
import kotlinx.android.synthetic.main.activity_webview.*
import org.jetbrains.anko.find

class WebViewActivity : BaseActivity(), ToolbarManager {

    /**
     * Lazy, so find runs only after setContentView has inflated the toolbar.
     */
    override val toolbar: Toolbar by lazy { find<Toolbar>(R.id.toolBar) }


    companion object {
        val EXTRA_URL = "extra_url"

        fun start(url: String, context: Context) {
            val intent: Intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        initWebView()
    }

    private fun initWebView() {
        // The title stays empty until onReceivedTitle supplies the page's own title.
        initDefaultTitle("")

        webview.getSettings().setJavaScriptEnabled(true)
        webview.setWebViewClient(object : WebViewClient() {
            // The URL is loaded here, and returning true marks it handled, so links open in this
            // WebView and not in another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                webview.loadUrl(url)
                return true
            }
        })

        webview.setWebChromeClient(object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                // Null titles are skipped, and the toolbar keeps its previous text.
                if (title != null) {
                    toolbar.setTitle(title)
                }
            }
        })

        webview.removeUnSafeInterface()


        // The page loads last, so both clients are already in place for the first request.
        webview.loadUrl(intent.getStringExtra(EXTRA_URL))

    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed only when there is history to return to; otherwise the default handling
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }


}
