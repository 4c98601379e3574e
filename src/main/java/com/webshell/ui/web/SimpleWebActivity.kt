/*
 * Shows a web page under a title bar. initView sets the title and the back button, and loadData
 * then loads the "url" extra through WebActivity.pageUrl, so agreement names open their asset
 * pages here too.
 */
package com.webshell.ui.web

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.app.ui.base.BaseActivity
import com.xy.callshow.variety.R

/**
 * A page under the title bar, from the extras "url" and "title".
 */
class SimpleWebActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_simple_web
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // A plain WebViewClient keeps link navigation inside this WebView.
        findViewById<WebView>(R.id.web_view).webViewClient = WebViewClient()
    }

    override fun loadData() {
        findViewById<WebView>(R.id.web_view).loadUrl(WebActivity.pageUrl(intent.getStringExtra("url")))
    }
}
