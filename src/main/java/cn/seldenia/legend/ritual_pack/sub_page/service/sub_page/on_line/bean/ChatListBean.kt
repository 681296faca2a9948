/*
 * Message model shared by polling, the cache and the row providers. read and readContent are
 * mutable, while the other fields are fixed at construction.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.bean

/**
 * One chat message of a ticket as the server sends it. [type] is one of the codes below; an
 * image or video message holds its URL in [content]. [read] is "1" once the agent has read a
 * message of the user.
 */
class ChatListBean(
    val chatId: String? = null,
    val type: Int = TEXT,
    val content: String = "",
    val title: String? = null,
    val description: String? = null,
    val questionId: String? = null,
    val serviceNick: String? = null,
    val avatarImages: String? = null,
    val dateStr: String? = null,
    val isOnUserId: Boolean = false,
    var read: String = "0",
    var readContent: String? = null
) {
    /** The adapter position the row was last drawn at. */
    var uiPos: Int = 0

    /**
     * Any value but "1" counts as unread. For example, the default "0" and an empty string are
     * both unread.
     */
    val isUnRead: Boolean get() = read != "1"

    /**
     * OnLineMsgBean.typeOf maps these codes to row kinds, together with isOnUserId.
     */
    companion object {
        const val TEXT = 1
        const val IMG = 2
        const val VIDEO = 3
        const val EMJ = 4
        /** An agent message with related questions (questionId). */
        const val MORE = 5
    }
}
