package com.webshell.ui.web

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.app.ui.base.BaseActivity
import com.xy.callshow.variety.R

/**
 * Shows a page under the title bar: the extras "url" and "title" say what, "type" where it was opened from.
 * The agreement names load the pages shipped in the assets; any other url loads as it is.
 */
class WebActivity : BaseActivity() {
    private var type = 0

    companion object {
        /**
         * Only these exact names map to asset pages; matching is case-sensitive.
         */
        private val AGREEMENTS = arrayOf("privacy_agreement", "user_agreement", "sdk_list_agreement", "detailed_list_agreement")

        fun pageUrl(url: String?): String {
            return if (url in AGREEMENTS) "file:///android_asset/$url.html" else url ?: ""
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initView(savedInstanceState: Bundle?) {
        type = intent.getIntExtra("type", 0)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<WebView>(R.id.web_view).webViewClient = WebViewClient()
    }

    override fun loadData() {
        findViewById<WebView>(R.id.web_view).loadUrl(pageUrl(intent.getStringExtra("url")))
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.web_view)
        // Back steps through the page history first and closes the screen only at its start.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
