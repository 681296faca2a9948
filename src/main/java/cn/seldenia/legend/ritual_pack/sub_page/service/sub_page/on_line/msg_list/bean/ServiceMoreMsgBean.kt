/*
 * Row type constant for agent messages with related questions.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.bean

/**
 * An agent message with related questions (ChatListBean.MORE).
 */
object ServiceMoreMsgBean {
    fun onItemType(): Int = 8
}
