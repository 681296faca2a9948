/*
 * Caches child views in a SparseArray keyed by id, so each id goes through findViewById once per
 * row.
 */
package cn.seldenia.legend.htool.helpers.listview_adapter

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import com.bumptech.glide.Glide

/**
 * Holds the row view and caches its children by id. Every setter returns the holder for chaining.
 */
class ListviewViewHolder(val convertView: View) {

    private val views = SparseArray<View>()

    fun <V : View> getView(@IdRes id: Int): V {
        var view = views.get(id)
        // An id that is not found caches null, and SparseArray reads null as absent, so it is
        // searched again on the next call.
        if (view == null) {
            view = convertView.findViewById(id)
            views.put(id, view)
        }
        // The cast is unchecked: asking for the wrong view type fails where the caller uses the
        // result, not here.
        @Suppress("UNCHECKED_CAST")
        return view as V
    }

    fun setImageResource(@IdRes id: Int, @DrawableRes res: Int): ListviewViewHolder {
        getView<ImageView>(id).setImageResource(res)
        return this
    }

    /** Loads a network image with Glide. */
    fun setImageByNorUrl(@IdRes id: Int, url: String?): ListviewViewHolder {
        val imageView = getView<ImageView>(id)
        // Glide ties the request to the view, so on a reused row a new load replaces the older
        // one.
        Glide.with(imageView.context).load(url).into(imageView)
        return this
    }

    fun setText(@IdRes id: Int, text: CharSequence?): ListviewViewHolder {
        getView<TextView>(id).text = text
        return this
    }

    fun setViewSelected(@IdRes id: Int, selected: Boolean): ListviewViewHolder {
        getView<View>(id).isSelected = selected
        return this
    }
}
