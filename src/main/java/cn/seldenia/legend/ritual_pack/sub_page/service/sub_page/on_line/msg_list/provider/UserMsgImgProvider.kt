/*
 * Binds a user image row with no name or avatar. uiPos gets the adapter position, and the views
 * show time, the read label and the content URL as an image.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.provider

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.list_view.ls.KBaseViewHolder
import cn.seldenia.legend.htool.list_view.multi.basic.KBaseItemProvider
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

/**
 * An image message of the user (the content is the image URL), with its read state.
 */
class UserMsgImgProvider : KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>() {

    override val itemViewType: Int
        get() = OnLineMsgBean.USER_IMG

    override val layoutId: Int
        get() = R.layout.loong_on_line_user_msg_img

    override fun convert(helper: KBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        // readContent is shown as given; read and isUnRead play no part in this binding.
        helper?.setText(R.id.mMsgTime, mChatModel?.dateStr)
            ?.setText(R.id.mMsgRead, mChatModel?.readContent)
            ?.setImageNetUrl(R.id.mMsgImg, mChatModel?.content)
    }
}
