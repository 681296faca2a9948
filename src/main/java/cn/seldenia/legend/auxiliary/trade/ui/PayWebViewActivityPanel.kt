/*
 * Shows an order's payment page in a JavaScript-enabled WebView, with an optional Referer header.
 * The result is set to unpaid first, so every way out carries it. Back replaces it with a result
 * that also has the back flag.
 */
package cn.seldenia.legend.auxiliary.trade.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * The payment page of an order in a WebView. It reports unpaid (PayWebViewResult=false) when the
 * page closes itself or the activity goes away; back reports PAY_WEB_VIEW_BACK=true.
 */
class PayWebViewActivityPanel : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before anything loads, so a finish from the page or from the system still leaves
        // PayWebViewResult=false.
        setResult(RESULT_OK, Intent().putExtra(RESULT, false))
        val web = WebView(this)
        web.settings.javaScriptEnabled = true
        web.webViewClient = WebViewClient()
        web.webChromeClient = object : WebChromeClient() {
            // A page that calls window.close() ends the activity.
            override fun onCloseWindow(window: WebView?) = finish()
        }
        setContentView(web)
        val referer = intent.getStringExtra(REFERER) ?: ""
        val url = intent.getStringExtra(URL) ?: ""
        // An empty or missing referer loads the URL with no extra header.
        if (referer.isEmpty()) web.loadUrl(url) else web.loadUrl(url, mapOf("Referer" to referer))
    }

    override fun onBackPressed() {
        // Back finishes the activity directly instead of going back in the WebView's history.
        setResult(RESULT_OK, Intent().putExtra(RESULT, false).putExtra(BACK, true))
        finish()
    }

    companion object {
        private const val RESULT = "PayWebViewResult"
        private const val BACK = "PAY_WEB_VIEW_BACK"
        private const val REFERER = "referer"
        private const val URL = "url"

        /** The page needs only the url and the referer; payType and the flag are not used. */
        @JvmStatic
        fun createIntent(context: Context, referer: String, payType: String, url: String, flag: Boolean): Intent =
            Intent(context, PayWebViewActivityPanel::class.java).putExtra(REFERER, referer).putExtra(URL, url)
    }
}
