/*
 * Binds a user text row with no name or avatar: time, text and the readContent label.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.provider

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.list_view.ls.KBaseViewHolder
import cn.seldenia.legend.htool.list_view.multi.basic.KBaseItemProvider
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

/**
 * A text message of the user, with its read state.
 */
class UserMsgProvider : KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>() {

    override val itemViewType: Int
        get() = OnLineMsgBean.USER_TEXT

    override val layoutId: Int
        get() = R.layout.loong_on_line_user_msg

    override fun convert(helper: KBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        // uiPos records the adapter position, or 0 when no holder is passed, and is overwritten on
        // every bind.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        helper?.setText(R.id.mMsgTime, mChatModel?.dateStr)
            ?.setText(R.id.mMsgContent, mChatModel?.content)
            ?.setText(R.id.mMsgRead, mChatModel?.readContent)
    }
}
