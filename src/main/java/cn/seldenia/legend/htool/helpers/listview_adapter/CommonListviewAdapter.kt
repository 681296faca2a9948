package cn.seldenia.legend.htool.helpers.listview_adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.annotation.LayoutRes

/**
 * ListView adapter over a list the caller owns: rows are inflated from layoutId and bound in
 * convert. Call notifyDataSetChanged() after changing data.
 */
abstract class CommonListviewAdapter<T>(
    private val context: Context,
    @LayoutRes private val layoutId: Int,
    private val data: MutableList<T>
) : BaseAdapter() {

    /**
     * Called on every bind, including reused rows, so anything set here replaces the row's earlier
     * state.
     */
    abstract fun convert(viewHolder: ListviewViewHolder?, item: T, position: Int)

    override fun getCount(): Int = data.size

    override fun getItem(position: Int): T = data[position]

    /**
     * Ids are positions, so they do not follow an item when the data changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row reuses the holder stored in its tag. A new row is inflated unattached and
        // tagged with a new holder, so child lookups are cached per row.
        val holder = convertView?.tag as? ListviewViewHolder
            ?: ListviewViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false)).also {
                it.convertView.tag = it
            }
        convert(holder, data[position], position)
        return holder.convertView
    }
}
