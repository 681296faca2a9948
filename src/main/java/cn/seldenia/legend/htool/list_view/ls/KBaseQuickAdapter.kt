/*
 * Adapts BaseQuickAdapter to the KBaseViewHolder type. It casts the given list to MutableList, so
 * the adapter edits that list in place.
 */
package cn.seldenia.legend.htool.list_view.ls

import android.view.View
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule

/**
 * Single-type list adapter with load-more. The list passed in is the adapter's data itself (so it
 * must be mutable): callers that keep it see the rows the adapter shows.
 */
@Suppress("UNCHECKED_CAST")
open class KBaseQuickAdapter<T>(@LayoutRes layoutResId: Int, data: List<T>) :
    BaseQuickAdapter<T, KBaseViewHolder>(layoutResId, data as MutableList<T>), LoadMoreModule {

    /**
     * Binds nothing by default, so rows show the bare layout unless a subclass overrides this.
     */
    override fun convert(helper: KBaseViewHolder, item: T) {}

    override fun createBaseViewHolder(view: View): KBaseViewHolder = KBaseViewHolder(view)

    /** Empties the data and refreshes the list. */
    fun clears() {
        data.clear()
        notifyDataSetChanged()
    }
}
