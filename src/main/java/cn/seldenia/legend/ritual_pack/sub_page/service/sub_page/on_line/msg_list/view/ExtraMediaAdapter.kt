/*
 * Binds each media URL string to the mMediaImg view of a row inflated from the layout passed in.
 * The base CommAdapter holds the list and creates the rows.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context

import androidx.annotation.LayoutRes

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.helpers.listview_adapter.ListviewViewHolder
import cn.seldenia.legend.htool.views.xview.adapter.CommAdapter

/**
 * Thumbnails of the ticket's media URLs.
 */
class ExtraMediaAdapter(context: Context, @LayoutRes layoutId: Int) : CommAdapter<String>(context, layoutId) {

    override fun convert(viewHolder: ListviewViewHolder?, item: String, position: Int) {
        // A null holder is skipped. Loading from the URL is left to setImageByNorUrl.
        viewHolder?.setImageByNorUrl(R.id.mMediaImg, item)
    }
}
