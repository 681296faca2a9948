package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.bean

/**
 * A page of chat messages with the ticket header; [dataTime] is the polling interval in seconds.
 */
class ChatListBeanLs(
    val dataTime: Int = 3,
    val list: List<ChatListBean>? = null,
    val info: OnLineBean? = null
)
