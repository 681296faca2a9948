/*
 * Turns HTML text into a Spanned with HtmlCompat, treating a null html as empty and passing no tag
 * handler.
 */
package cn.seldenia.legend.htool.views.htmltextview

import android.text.Spanned
import androidx.core.text.HtmlCompat

object HtmlFormatter {

    /** Parses the builder's HTML (legacy mode), loading <img> sources through its image getter. */
    @JvmStatic
    fun formatHtml(builder: HtmlFormatterBuilder): Spanned =
        HtmlCompat.fromHtml(builder.html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY, builder.imageGetter, null)
}
