/*
 * A view built from its own layout. Assigning data fills the text and feeds the media URLs to a
 * grid through ExtraMediaAdapter. The close button only calls back, so removing the view is up to
 * whoever passed setOnClose.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.helpers.inflate
import cn.seldenia.legend.htool.views.xview.XGridLayout
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.bean.OnLineBean

/**
 * The ticket's whole question and all its media, with a close button.
 */
class OnLineMsgListHeaderTwoPop(context: Context) : FrameLayout(context) {

    private val mContent: TextView
    private val mMedia: XGridLayout
    private val mMediaAdapter = ExtraMediaAdapter(context, R.layout.loong_on_line_msg_list_header_two_sub)
    private var onClose: (() -> Unit)? = null

    var data: OnLineBean? = null
        set(value) {
            field = value
            // A null bean clears both the text and the grid instead of keeping the old content.
            mContent.text = value?.content ?: ""
            val mediaLs = value?.mediaLs() ?: emptyList()
            mMediaAdapter.replaceAll(mediaLs)
            // The grid's item cap is set to exactly the number of URLs, so every media item is
            // shown; with no media the cap is zero.
            mMedia.setMaxItem(mediaLs.size)
        }

    /**
     * Kotlin runs property initializers and init blocks in textual order, so mMediaAdapter already
     * exists when it is attached here.
     */
    init {
        inflate(R.layout.loong_on_line_msg_list_header_two_pop, true)
        mContent = findViewById(R.id.mHeaderPopContent)
        mMedia = findViewById(R.id.mHeaderPopMedia)
        mMedia.setAdapter(mMediaAdapter)
        // If no callback has been set, tapping close does nothing.
        findViewById<View>(R.id.mHeaderPopClose).setOnClickListener { onClose?.invoke() }
    }

    fun setOnClose(cb: () -> Unit) {
        onClose = cb
    }
}
