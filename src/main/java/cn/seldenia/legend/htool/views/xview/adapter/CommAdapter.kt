/*
 * replaceAll clears and refills the list passed to the superclass constructor, then calls
 * notifyDataSetChanged, which reaches registered observers such as the grid's rebuild. Subclasses
 * get only the public constructor, which always starts from an empty mutable list.
 */
package cn.seldenia.legend.htool.views.xview.adapter

import android.content.Context
import androidx.annotation.LayoutRes
import cn.seldenia.legend.htool.helpers.listview_adapter.CommonListviewAdapter

/**
 * Adapter for XGridLayout: a CommonListviewAdapter over its own list, filled by replaceAll.
 */
abstract class CommAdapter<T> private constructor(
    context: Context,
    @LayoutRes layoutId: Int,
    private val data: MutableList<T>
) : CommonListviewAdapter<T>(context, layoutId, data) {

    constructor(context: Context, @LayoutRes layoutId: Int) : this(context, layoutId, mutableListOf())

    fun replaceAll(list: List<T>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }
}
