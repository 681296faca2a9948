/*
 * Keeps a [start, end) selection in two fields. first sets it, and every style call goes through
 * span, which applies to the current selection. The selection stays until the next first, so
 * several styles can stack on it.
 */
package cn.seldenia.legend.htool.helpers

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Spannable text with a fluent selection: first(target) selects the first occurrence of target,
 * and the style calls apply to that selection. A target that is not found selects nothing, so
 * the following style calls do nothing.
 */
class JssSpannableString(private val context: Context, text: String) : SpannableString(text) {

    private var start = -1
    private var end = -1

    fun first(target: String): JssSpannableString {
        start = toString().indexOf(target)
        // For target "Terms" in "Read Terms", start = 5 and end = 10; a missing target sets both
        // to -1.
        end = if (start < 0) -1 else start + target.length
        return this
    }

    fun bold(): JssSpannableString = span(StyleSpan(Typeface.BOLD))

    fun textColor(@ColorRes colorRes: Int): JssSpannableString =
        span(ForegroundColorSpan(ContextCompat.getColor(context, colorRes)))

    /** Makes the selection clickable in tv, drawn in colorRes without underline. */
    fun onClick(tv: TextView, @ColorRes colorRes: Int, onClick: () -> Unit): JssSpannableString {
        val color = ContextCompat.getColor(context, colorRes)
        // A TextView delivers taps to a ClickableSpan only with LinkMovementMethod; it is set here
        // even when nothing is selected.
        tv.movementMethod = LinkMovementMethod.getInstance()
        return span(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick.invoke()

            // Overrides the default link colour and underline that ClickableSpan would draw.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = false
            }
        })
    }

    private fun span(what: Any): JssSpannableString {
        // Nothing is applied before the first call to first or after a missed target, because
        // start is then -1.
        if (start >= 0) setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
