/*
 * Shows a web view: BaseActivity.onCreate inflates activity_h5, then init turns on JavaScript and
 * loads url. Subclasses can override url to ignore the intent.
 */
package com.talsator.shop.activity

import com.talsator.shop.R
import com.talsator.shop.base.BaseActivity
import kotlinx.android.synthetic.main.activity_h5.*

/**
 * Shows the intent's WEB_VIEW_LOAD_URL. The H5 pages route with '#', which needs JavaScript.
 */
open class H5HomeActivity : BaseActivity() {

    // Read again on each access; it is null when the intent lacks the extra.
    open val url: String?
        get() = intent.getStringExtra("WEB_VIEW_LOAD_URL")

    override fun initLayoutResID(): Int {
        return R.layout.activity_h5
    }

    override fun init() {
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(url)
    }
}
