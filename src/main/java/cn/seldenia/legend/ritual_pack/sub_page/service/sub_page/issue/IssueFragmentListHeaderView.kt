/*
 * Vertical column of tags, one per picked search result. addTag skips question ids already in
 * picked, then adds a padded TextView labelled with the item's title. Each tag's click passes its
 * own item to the callback set by setOnItemClick.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.issue

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

import cn.seldenia.legend.R
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.issue.bean.IssueSearchBean

/**
 * List header of IssueFragment: the questions picked from the search, one tag each; a tap on a
 * tag hands its question to the click callback.
 */
class IssueFragmentListHeaderView(context: Context) : LinearLayout(context) {

    init {
        orientation = VERTICAL
    }

    private var onItemClick: ((IssueSearchBean?) -> Unit)? = null
    private val picked = mutableListOf<String>()

    fun setOnItemClick(cb: (IssueSearchBean?) -> Unit) {
        onItemClick = cb
    }

    /** A question already shown as a tag is not added again. */
    fun addTag(item: IssueSearchBean) {
        if (item.question_id in picked) return
        picked += item.question_id
        // 8 dp in pixels. At density 2.0 this is 16 px, which gives 16 px side padding, 8 px
        // vertical padding and 16 px top and left margins.
        val pad = (8 * resources.displayMetrics.density).toInt()
        addView(TextView(context).apply {
            text = item.toString()
            setPadding(pad, pad / 2, pad, pad / 2)
            setBackgroundResource(R.drawable.loong_issue_tag_bg)
            setOnClickListener { onItemClick?.invoke(item) }
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { setMargins(pad, pad, 0, 0) })
    }
}
