/*
 * Collects the inputs for HtmlFormatter through chainable setters. Both fields start null and are
 * changed only by these setters, since the property setters are private.
 */
package cn.seldenia.legend.htool.views.htmltextview

import android.text.Html

/** What HtmlFormatter.formatHtml renders: the HTML and the getter for its images. */
class HtmlFormatterBuilder {
    var html: String? = null
        private set
    var imageGetter: Html.ImageGetter? = null
        private set

    fun setHtml(html: String): HtmlFormatterBuilder {
        this.html = html
        return this
    }

    fun setImageGetter(imageGetter: Html.ImageGetter): HtmlFormatterBuilder {
        this.imageGetter = imageGetter
        return this
    }
}
