/*
 * Binds one kind of chat-list row, filling in a message's title, service nickname, time,
 * description and avatar, and opens a popup for that message's question when the bubble or the pop
 * text is tapped. The adapter calls convert to fill each row, onViewAttachedToWindow when the row
 * is attached, and onChildClick for taps on the two ids registered in init. Clicks are debounced
 * per view, and the popup is sized to the attached fragment's view, or to screen sizes when there
 * is no fragment.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.provider

import android.util.Log
import android.view.View

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.list_view.ls.KBaseViewHolder
import cn.seldenia.legend.htool.list_view.multi.basic.KBaseItemProvider
import cn.seldenia.legend.htool.views.bubble.BubbleLayout
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMoreMsgBean
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.pop.ServiceMoreMsgPop

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup

class ServiceMoreMsgProvider : KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>() {

    init {
        // Only these two ids reach onChildClick, so any new clickable child must be registered
        // here as well.
        addChildClickViewIds(R.id.mPopTv, R.id.mBubbleLayout)
    }

    override val itemViewType: Int
        get() {
            return ServiceMoreMsgBean.onItemType()
        }

    override val layoutId: Int
        get() {
            return R.layout.loong_july_provider_service_more_msg_bean
        }

    override fun convert(helper: KBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        // Stores the row's adapter position on the model, or 0 when there is no holder.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        // An empty title falls back to the trimmed message content
        val title = if (mChatModel != null && mChatModel.title?.isEmpty() == true) {
            mChatModel.content.trim()
        } else {
            // A null model gives a null title, and a null (rather than empty) title stays null
            // instead of falling back.
            mChatModel?.title
        }
        helper?.setText(R.id.mTitle, title)
            ?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setText(R.id.mDes, mChatModel?.description)
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")

        val mBubbleLayout = helper?.getView<BubbleLayout>(R.id.mBubbleLayout)
        mBubbleLayout?.tag = "ServiceMoreMsgProvider $title"
    }

    override fun onViewAttachedToWindow(holder: KBaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val mBubbleLayout = holder.getView<BubbleLayout>(R.id.mBubbleLayout)

        // Measures the bubble with unspecified specs so that it has measured sizes as soon as the
        // row is attached.
        mBubbleLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int) {
        super.onChildClick(helper, view, data, position)
        when (view.id) {
            R.id.mBubbleLayout, R.id.mPopTv -> {
                Log.d(TAG, "onChildClick: ")
                // Repeated taps on the same view within a short window are rejected, so a quick
                // double tap opens only one popup.
                if (DebouncingUtils.isValid(view)) {
                    val chatListBean = data.mChatModel
                    val popView = ServiceMoreMsgPop(context)

                    // requireView throws if the attached fragment has no view. With no adapter or
                    // fragment, the popup falls back to 70% of the app screen width and the full
                    // screen height.
                    val contentFra = adapter?.attachFragment?.requireView()
                    val width = contentFra?.width ?: (ScreenUtils.getAppScreenWidth() * 0.7f).toInt()
                    val height = contentFra?.height ?: ScreenUtils.getAppScreenHeight()

                    // A missing model sends an empty question id to the popup.
                    val questionId = chatListBean?.questionId ?: ""
                    popView.setQuestionId(questionId)

                    XPopup.Builder(context)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(width)
                        .maxHeight(height - SizeUtils.dp2px(42f))
                        .asCustom(popView)
                        .show()
                }
            }
            else -> Unit
        }
    }

    companion object {
        private const val TAG = "ServiceMoreMsgProvider"
    }
}
