/*
 * Asks the adapter for one view per item, up to maxItem, and lays the views out in rows of three
 * equal squares separated by a spacing dimension. Because maxItem starts at 0, nothing shows until
 * setMaxItem gets a positive value, whichever of the two setters runs first. Every data change the
 * adapter reports drops all children and requests fresh views, with no reuse.
 */
package cn.seldenia.legend.htool.views.xview

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.ViewGroup
import cn.seldenia.legend.R
import cn.seldenia.legend.htool.views.xview.adapter.CommAdapter

/**
 * Grid of square cells, a fixed number of columns wide. Shows the first maxItem items of the
 * adapter and rebuilds when the adapter's data or maxItem change.
 */
class XGridLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ViewGroup(context, attrs, defStyle) {

    private val columns = 3
    private val spacing = resources.getDimensionPixelSize(R.dimen.g_base_grid_spacing)
    private var adapter: CommAdapter<*>? = null
    private var maxItem = 0

    private val observer = object : DataSetObserver() {
        override fun onChanged() = rebuild()
    }

    fun setAdapter(adapter: CommAdapter<*>) {
        // Unregisters from the previous adapter so its changes no longer rebuild this grid.
        this.adapter?.unregisterDataSetObserver(observer)
        this.adapter = adapter
        adapter.registerDataSetObserver(observer)
        rebuild()
    }

    fun setMaxItem(n: Int) {
        maxItem = n
        rebuild()
    }

    private fun rebuild() {
        removeAllViews()
        val adapter = adapter ?: return
        for (i in 0 until minOf(maxItem, adapter.count)) {
            addView(adapter.getView(i, null, this))
        }
    }

    /**
     * Example: width 330, padding 15 on each side and spacing 10 give (330 - 30 - 20) / 3 = 93
     * pixels per cell. The floor at 0 covers widths smaller than the padding plus the spacing.
     */
    private fun cellSize(width: Int): Int =
        ((width - paddingLeft - paddingRight - spacing * (columns - 1)) / columns).coerceAtLeast(0)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val cell = cellSize(width)
        val cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY)
        for (i in 0 until childCount) getChildAt(i).measure(cellSpec, cellSpec)
        // Rounds up, so 4 children give 2 rows. The height counts the spacing only between rows,
        // not after the last one.
        val rows = (childCount + columns - 1) / columns
        val height = if (rows == 0) 0 else rows * cell + (rows - 1) * spacing
        setMeasuredDimension(width, resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val cell = cellSize(r - l)
        for (i in 0 until childCount) {
            val left = paddingLeft + (i % columns) * (cell + spacing)
            val top = paddingTop + (i / columns) * (cell + spacing)
            getChildAt(i).layout(left, top, left + cell, top + cell)
        }
    }
}
