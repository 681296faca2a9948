package cn.seldenia.legend.htool.views.xview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.annotation.LayoutRes
import cn.seldenia.legend.htool.helpers.listview_adapter.ListviewViewHolder

/**
 * Adapter for XGridLayout: keeps its own list, inflates layoutId per item and binds it in convert.
 */
abstract class CommAdapter<T>(private val context: Context, @LayoutRes private val layoutId: Int) : BaseAdapter() {

    private val data = mutableListOf<T>()

    abstract fun convert(holder: ListviewViewHolder, item: T, position: Int)

    fun replaceAll(list: List<T>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = data.size

    override fun getItem(position: Int): T = data[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder = convertView?.tag as? ListviewViewHolder
            ?: ListviewViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false)).also {
                it.convertView.tag = it
            }
        convert(holder, data[position], position)
        return holder.convertView
    }
}
