/*
 * withLoad turns on JavaScript, installs a client whose only hook sets pageFinished, clears the
 * flag and loads the URL. onDestroy stops loading, detaches the view from its parent and then
 * destroys it.
 */
package cn.seldenia.legend.web.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The SDK's WebView: JavaScript on (the panels inject styles), links stay inside, and
 * pageFinished tells when the page is done.
 */
class KKWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    var pageFinished = false
        private set

    @SuppressLint("SetJavaScriptEnabled")
    fun withLoad(url: String) {
        settings.javaScriptEnabled = true
        // A fresh client is installed on every load, replacing any client set before. Because
        // shouldOverrideUrlLoading is not overridden, links keep loading in this view.
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                pageFinished = true
            }
        }
        // The flag is cleared right before loadUrl, so a true left over from an earlier page
        // cannot be read as this page being done.
        pageFinished = false
        loadUrl(url)
    }

    fun onDestroy() {
        // WebView.destroy() is meant for a view already out of the view system, hence the stop and
        // removal before it.
        stopLoading()
        (parent as? ViewGroup)?.removeView(this)
        destroy()
    }
}
