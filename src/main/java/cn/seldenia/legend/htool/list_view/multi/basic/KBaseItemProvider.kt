/*
 * Bridges the library's BaseItemProvider, which works with BaseViewHolder, to subclasses written
 * against a KBaseViewHolder subtype. It creates KBaseViewHolder rows itself and casts holders to
 * VH before calling the typed convert and attach hooks.
 */
package cn.seldenia.legend.htool.list_view.multi.basic

import android.view.LayoutInflater
import android.view.ViewGroup
import cn.seldenia.legend.htool.list_view.ls.KBaseViewHolder
import cn.seldenia.legend.htool.list_view.multi.KBaseMultiAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * One row type of a KBaseMultiAdapter. Its holders are KBaseViewHolder, handed to the VH forms of
 * convert and onViewAttachedToWindow.
 */
@Suppress("UNCHECKED_CAST")
abstract class KBaseItemProvider<T, VH : KBaseViewHolder> : BaseItemProvider<T>() {

    /** The owning adapter (the library's getAdapter() is a function, not a property). */
    val adapter: KBaseMultiAdapter<*, *>?
        @JvmName("kAdapter") get() = getAdapter() as? KBaseMultiAdapter<*, *>

    abstract fun convert(helper: VH?, item: T)

    open fun onViewAttachedToWindow(holder: VH) {}

    /**
     * Rows are always plain KBaseViewHolder instances inflated without attaching to the parent, so
     * VH should be KBaseViewHolder itself for the casts below to match.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        KBaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun convert(helper: BaseViewHolder, item: T) = convert(helper as VH?, item)

    /**
     * The library's own attach handling runs before the typed hook.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        onViewAttachedToWindow(holder as VH)
    }
}
