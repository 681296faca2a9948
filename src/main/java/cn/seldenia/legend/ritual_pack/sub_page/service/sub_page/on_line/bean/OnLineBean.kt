/*
 * Ticket header loaded by DataRepository. onWaiting is true only for status 0, and mediaLs turns a
 * missing media list into an empty one.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.bean

/**
 * The ticket shown above the chat: its question, attached media and the queue text shown while
 * no agent has answered yet ([status] 0).
 */
class OnLineBean(
    val content: String? = null,
    val queueContent: String? = null,
    val media: List<String>? = null,
    val status: Int = 0
) {
    fun onWaiting(): Boolean = status == 0

    fun mediaLs(): List<String> = media ?: emptyList()
}
