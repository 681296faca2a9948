/*
 * Checks that all three ways of calling WebViewActivity.entry, by named url, by fourth argument
 * and by named webUrl, start an intent whose activity loads that URL into its WebView.
 */
package cn.seldenia.legend.web

import android.webkit.WebView
import cn.seldenia.legend.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    @Test
    fun loadsTheUrlOfEachEntryForm() {
        val app = RuntimeEnvironment.getApplication()
        // Each form gets a URL with its own index, so an intent left over from an earlier form
        // could not pass the check.
        listOf<(String) -> Unit>(
            { WebViewActivity.entry(app, "Policy", url = it) },
            { WebViewActivity.entry(app, "Terms", null, it) },
            { WebViewActivity.entry(app, "Game", webUrl = it) }
        ).forEachIndexed { i, open ->
            open("http://127.0.0.1/$i.html")
            val intent = shadowOf(app).nextStartedActivity
            val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
            val web = page.findViewById<WebView>(R.id.web_view_frame)
            assertEquals("http://127.0.0.1/$i.html", shadowOf(web).lastLoadedUrl)
        }
    }
}
