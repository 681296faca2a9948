/*
 * Adds a chainable helper to list view holders that loads a local image path into one of their
 * ImageViews and returns the same holder.
 */
package cn.seldenia.legend.album.utils

import android.widget.ImageView
import androidx.annotation.IdRes
import cn.seldenia.legend.htool.list_view.ls.KBaseViewHolder

/** Loads a local image file into the ImageView; a null path loads nothing. */
fun KBaseViewHolder.setImageLocalUrl(@IdRes viewId: Int, url: String?): KBaseViewHolder {
    getView<ImageView>(viewId).localUrl(url ?: "")
    return this
}
