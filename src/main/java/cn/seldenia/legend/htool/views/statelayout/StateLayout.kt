/*
 * Adds a default page background in init, but only when inflation left background null.
 * setNoBackground(true) clears whatever background is set, and false leaves it as it is.
 */
package cn.seldenia.legend.htool.views.statelayout

import android.content.Context
import android.util.AttributeSet
import cn.seldenia.legend.R
import cn.seldenia.legend.htool.views.loading_layout.LoadingLayout

/** LoadingLayout with a page background (unless the XML sets one). */
class StateLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LoadingLayout(context, attrs, defStyle) {

    init {
        if (background == null) setBackgroundResource(R.color.g_base_state_bg)
    }

    /** true removes the background, for use over a panel that has its own; false keeps it. */
    fun setNoBackground(b: Boolean) {
        if (b) background = null
    }
}
