/*
 * A single callback with no arguments, so the listener receives no data with the signal.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.util

/**
 * Told when DataRepository has fresh ticket header info.
 */
interface ServiceWorkOrderChatInfo {
    fun onSuccess()
}
