/*
 * Implemented by the chat list so the repository can read its first and last chat rows and its
 * unread rows, and hand loaded messages back by kind: a page that replaces the list, earlier
 * messages, or newly polled ones. refreshReadList takes a map keyed by chat id.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.util

import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.bean.ChatListBean
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

/**
 * The chat list as DataRepository sees it: what it shows, and where loaded messages go.
 */
interface DataRepositoryCallback {
    fun getLastChat(): ChatListBean?

    fun getFirstChat(): ChatListBean?

    /** The newest history page (replaces the list). */
    fun chatList(ls: List<OnLineMsgBean>)

    /** Messages before the first one shown. */
    fun chatFormer(ls: List<OnLineMsgBean>)

    /** New messages from polling. */
    fun chatListLooper(ls: List<OnLineMsgBean>)

    /** The user's messages not read yet. */
    fun getChatListUnRead(): List<ChatListBean>

    /** Marks messages read: chat id to read text. */
    fun refreshReadList(map: Map<String, String>)
}
