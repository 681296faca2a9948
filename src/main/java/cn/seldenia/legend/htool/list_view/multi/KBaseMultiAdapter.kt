/*
 * Registers the providers a subclass creates and routes each row to one by its itemType, with
 * load-more support. It also holds a replaceable fragment reference that providers read through
 * their adapter property; attach and detach only swap that reference.
 */
package cn.seldenia.legend.htool.list_view.multi

import androidx.fragment.app.Fragment
import cn.seldenia.legend.htool.list_view.ls.KBaseViewHolder
import cn.seldenia.legend.htool.list_view.multi.basic.KBaseItemProvider
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.module.LoadMoreModule

/**
 * Multi-type list adapter with load-more: each row is drawn by the provider of its itemType.
 * It remembers the fragment it serves (providers size pop-ups from its view) until detached.
 */
abstract class KBaseMultiAdapter<T : KNewMultiItemEntity, P : KBaseItemProvider<T, KBaseViewHolder>>(
    fragment: Fragment,
    data: MutableList<T>
) : BaseProviderMultiAdapter<T>(data), LoadMoreModule {

    var attachFragment: Fragment? = fragment
        private set

    init {
        // Runs during construction, before subclass fields are initialised, so
        // onCreateMultiItemProviders must not depend on them.
        @Suppress("LeakingThis")
        onCreateMultiItemProviders().forEach { addItemProvider(it) }
    }

    abstract fun onCreateMultiItemProviders(): MutableList<P>

    override fun getItemType(data: List<T>, position: Int): Int = data[position].itemType

    fun attachFragment(fragment: Fragment) {
        attachFragment = fragment
    }

    fun detachFragment() {
        attachFragment = null
    }

    /** Empties the data and refreshes the list. */
    fun clears() {
        data.clear()
        notifyDataSetChanged()
    }
}
