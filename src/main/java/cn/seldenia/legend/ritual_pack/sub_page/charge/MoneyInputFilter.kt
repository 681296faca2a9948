/*
 * Rebuilds the text the edit would produce and keeps it only when it is empty, or digits with an
 * optional dot and at most two decimals whose Double value is at most maxValue.
 */
package cn.seldenia.legend.ritual_pack.sub_page.charge

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets through only an amount with at most two decimals that is not above maxValue.
 */
class MoneyInputFilter(private val maxValue: Double) : InputFilter {
    /**
     * 12. and 12.3 both match, so the dot can be typed before the decimals; .5 and 12.345 do not
     * match.
     */
    private val money = Regex("\\d+(\\.\\d{0,2})?")

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val text = dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString()
        // null keeps the change; the replaced part of dest keeps the old text
        return if (text.isEmpty() || (money.matches(text) && text.toDouble() <= maxValue)) null else dest.subSequence(dstart, dend)
    }
}
