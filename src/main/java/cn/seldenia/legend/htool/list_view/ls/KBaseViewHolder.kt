/*
 * Overrides and adds row setters on BaseViewHolder that return the KBaseViewHolder itself for
 * chaining, including Glide image loading.
 */
package cn.seldenia.legend.htool.list_view.ls

import android.view.View
import android.widget.ImageView
import androidx.annotation.IdRes
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Row holder whose setters return KBaseViewHolder, so calls chain after setText.
 */
open class KBaseViewHolder(view: View) : BaseViewHolder(view) {

    override fun setText(@IdRes viewId: Int, value: CharSequence?): KBaseViewHolder {
        super.setText(viewId, value)
        return this
    }

    fun setViewSelect(@IdRes viewId: Int, selected: Boolean): KBaseViewHolder {
        getView<View>(viewId).isSelected = selected
        return this
    }

    /** VISIBLE or GONE. */
    fun setViewVisible(@IdRes viewId: Int, visible: Boolean): KBaseViewHolder {
        // GONE rather than INVISIBLE, so a hidden view frees its space in the row.
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setImageNetUrl(@IdRes viewId: Int, url: String?): KBaseViewHolder {
        // The Glide load is tied to the item view's context, and a null url is handed straight to
        // Glide. The image arrives asynchronously after this returns.
        Glide.with(itemView.context).load(url).into(getView<ImageView>(viewId))
        return this
    }
}
