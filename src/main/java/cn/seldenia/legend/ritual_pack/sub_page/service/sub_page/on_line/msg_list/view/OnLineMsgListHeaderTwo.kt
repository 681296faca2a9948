/*
 * A header for the online message list that shows a queue notice, the message text and a grid of
 * media, and opens a popup with the full message when there is more to show. upData fills the
 * views and records whether any media exist, and the title view's line-count callback records how
 * many lines the text takes. Together these two values decide whether the open text is visible and
 * whether taps open the popup. onFixed restyles the header for a pinned position, and upDataState
 * swaps visibility between this header and another instance.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.helpers.inflate
import cn.seldenia.legend.htool.views.xview.XGridLayout
import cn.seldenia.legend.htool.views.xview.adapter.CommAdapter
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.bean.OnLineBean

import com.blankj.utilcode.util.SizeUtils

class OnLineMsgListHeaderTwo @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val headerRoot: View
    private val mContentFra: View
    private val mWaitingTxt: TextView

    private val openText: TextView
    private val mExtraFra: View
    private val mExtra: XGridLayout
    private val mTitleTxt: LineTextView
    private val mExtraAdapter: CommAdapter<String>

    /**
     * Written by upData and by the line-count callback; together with textViewLines it decides
     * whether the content can be opened.
     */
    private var picEmpty = false
    private var textViewLines: Int = 1

    private var info: OnLineBean? = null

    init {
        inflate(R.layout.loong_on_line_msg_list_header_two, true)
        headerRoot = findViewById(R.id.headerRoot)
        mContentFra = findViewById(R.id.mContentFra)
        mWaitingTxt = findViewById(R.id.mWaitingTxt)
        openText = findViewById(R.id.main_open_text)
        mExtraFra = findViewById(R.id.main_extraFra)
        mExtra = findViewById(R.id.main_extra)
        mTitleTxt = findViewById(R.id.mTitleTxt)

        mTitleTxt.setLineCountChange {
            textViewLines = it
            // The open text is hidden only when there is no media and the text fits on one line.
            // For example, two lines of text with no media still show it.
            if (picEmpty && it <= 1) {
                openText.visibility = View.GONE
            } else {
                openText.visibility = View.VISIBLE
            }
        }

        mExtraAdapter = ExtraMediaAdapter(context, R.layout.loong_on_line_msg_list_header_two_sub)

        mExtra.setAdapter(mExtraAdapter)

        openText.setOnClickListener {
            doOpen()
        }

        mContentFra.setOnClickListener {
            doOpen()
        }
    }

    private fun doOpen() {
        // Follows the same rule as the open text's visibility, so tapping plain one-line text does
        // nothing.
        if (!picEmpty || textViewLines > 1) {
            showPop()
        }
    }

    private fun showPop() {
        val popupView = OnLineMsgListHeaderTwoPop(context)
        popupView.data = info
        // The popup takes the content area's current width, which is 0 before layout.
        val popupWindow = PopupWindow(popupView, mContentFra.width, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The popup view's close action dismisses this window.
        popupView.setOnClose {
            popupWindow.dismiss()
        }

        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        // A background is set so that touches outside the window can dismiss it.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.animationStyle = android.R.style.Animation_Toast
        // Shown over the content area rather than below it
        popupWindow.showAsDropDown(mContentFra, 0, -mContentFra.height, Gravity.TOP)
    }

    fun onFixed() {
        mWaitingTxt.visibility = View.GONE
        headerRoot.setBackgroundResource(R.color.loong_black)
        headerRoot.setPadding(SizeUtils.dp2px(16f), 0, SizeUtils.dp2px(16f), 0)
    }

    fun upData(info: OnLineBean?) {
        this.info = info
        // The waiting notice is only ever hidden here, and nothing in this class makes it visible
        // again.
        if (info != null && !info.onWaiting()) {
            mWaitingTxt.visibility = View.GONE
        }

        mWaitingTxt.text = info?.queueContent ?: ""


        mTitleTxt.text = info?.content ?: ""

        val mediaLs = info?.mediaLs() ?: emptyList()

        mExtraAdapter.replaceAll(mediaLs)
        mExtra.setMaxItem(mediaLs.size)

        picEmpty = mediaLs.isEmpty()
        if (picEmpty) {
            mExtraFra.visibility = View.GONE
        } else {
            mExtraFra.visibility = View.VISIBLE
        }

        // Uses the last reported line count; the callback applies the same rule again when it
        // reports a new count.
        if (picEmpty && textViewLines <= 1) {
            openText.visibility = View.GONE
        } else {
            openText.visibility = View.VISIBLE
        }
    }

    fun contentFraHeight(): Int {
        // Returns 0 until the content area has been laid out.
        return mContentFra.height
    }

    fun upDataState(mHeaderTarget: OnLineMsgListHeaderTwo?) {
        // If the other header is already hidden and this one is visible, nothing changes.
        // Otherwise the other header is made INVISIBLE, which keeps its space, and this one is
        // shown, so at most one of the pair is visible afterwards.
        if ((mHeaderTarget != null && mHeaderTarget.visibility == View.INVISIBLE) || (mHeaderTarget != null && mHeaderTarget.visibility == View.GONE)) {
            if (this.visibility == View.VISIBLE) {
                return
            }
        }

        mHeaderTarget?.visibility = View.INVISIBLE
        this.visibility = View.VISIBLE
    }
}
