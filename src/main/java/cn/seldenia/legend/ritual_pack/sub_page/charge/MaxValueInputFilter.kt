/*
 * Builds the text the edit would produce and accepts it only when it is empty or all digits within
 * max. The comparison uses BigInteger, so long digit strings cannot overflow.
 */
package cn.seldenia.legend.ritual_pack.sub_page.charge

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets through only a whole number that is not above max.
 */
class MaxValueInputFilter(private val max: Int) : InputFilter {
    private val number = Regex("\\d+")

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // Example with max 500: typing 0 after 50 yields 500, which is kept; another 0 yields
        // 5000, which is rejected.
        val text = dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString()
        // null keeps the change; the replaced part of dest keeps the old text
        return if (text.isEmpty() || (number.matches(text) && text.toBigInteger() <= max.toBigInteger())) null else dest.subSequence(dstart, dend)
    }
}
