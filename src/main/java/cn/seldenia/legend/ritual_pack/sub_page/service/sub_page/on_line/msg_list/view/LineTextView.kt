/*
 * After every layout pass it compares the current line count with the last one seen. It calls the
 * listener only when the count changes, so a caller can react when wrapping changes without
 * polling.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView that reports its laid-out line count whenever it changes.
 */
class LineTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyle) {

    private var lineCountChange: ((Int) -> Unit)? = null
    /**
     * -1 is never a real line count, so the first layout always reports, even a count of zero.
     */
    private var lastLineCount = -1

    /**
     * A listener set after the first layout hears nothing until the count next changes, because
     * lastLineCount is already current by then.
     */
    fun setLineCountChange(cb: (Int) -> Unit) {
        lineCountChange = cb
    }

    /**
     * lineCount is only valid once layout has run, which is why the check follows super.onLayout.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (lineCount != lastLineCount) {
            // The count is stored before the listener is invoked, so a listener that triggers
            // another layout does not receive the same count twice.
            lastLineCount = lineCount
            lineCountChange?.invoke(lineCount)
        }
    }
}
