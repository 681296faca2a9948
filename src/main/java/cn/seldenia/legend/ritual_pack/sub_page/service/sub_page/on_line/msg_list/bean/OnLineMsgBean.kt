/*
 * Wraps a ChatListBean as a multi-type row. itemType is fixed once, at construction, from the
 * sender and the message type, and the adapter picks the provider that declares the same constant.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.bean

import cn.seldenia.legend.htool.list_view.multi.KNewMultiItemEntity
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.bean.ChatListBean

/**
 * A row of the chat list; the row kind follows from the sender and the message type.
 */
class OnLineMsgBean(val mChatModel: ChatListBean?) : KNewMultiItemEntity {

    override val itemType: Int = typeOf(mChatModel)

    companion object {
        const val USER_TEXT = 1
        const val USER_IMG = 2
        const val USER_VIDEO = 3
        const val SERVICE_TEXT = 4
        const val SERVICE_IMG = 5
        const val SERVICE_VIDEO = 6
        const val SERVICE_EMJ = 7

        // User messages have only text, image and video rows, so a user emoji or MORE message
        // falls back to USER_TEXT. A null model counts as agent text. Example: an agent message of
        // type 5 gives 8.
        private fun typeOf(chat: ChatListBean?): Int = when {
            chat == null -> SERVICE_TEXT
            chat.isOnUserId -> when (chat.type) {
                ChatListBean.IMG -> USER_IMG
                ChatListBean.VIDEO -> USER_VIDEO
                else -> USER_TEXT
            }
            else -> when (chat.type) {
                ChatListBean.IMG -> SERVICE_IMG
                ChatListBean.VIDEO -> SERVICE_VIDEO
                ChatListBean.EMJ -> SERVICE_EMJ
                ChatListBean.MORE -> ServiceMoreMsgBean.onItemType()
                else -> SERVICE_TEXT
            }
        }
    }
}
