/*
 * Only the unread marker can change; resetMessage turns it off, and nothing here turns it back on.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service

/** One row of the service centre; [id] "1".."5" picks what a tap does. */
class GiftFloatServiceItemList(
    val id: String? = null,
    val name: String? = null,
    val description: String? = null,
    val images: String? = null,
    /** The unread marker. */
    var isOnMessage: Boolean = false
) {
    /** Clears the unread marker once the row has been visited. */
    fun resetMessage() {
        isOnMessage = false
    }
}
