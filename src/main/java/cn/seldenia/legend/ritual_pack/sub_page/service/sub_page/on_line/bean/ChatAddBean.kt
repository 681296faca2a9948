package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.bean

/**
 * A message the user sent, as the server stored it (the answer of the send request).
 */
class ChatAddBean(
    val chatId: String? = null,
    val type: Int = ChatListBean.TEXT,
    val content: String = "",
    val dateStr: String? = null
)
