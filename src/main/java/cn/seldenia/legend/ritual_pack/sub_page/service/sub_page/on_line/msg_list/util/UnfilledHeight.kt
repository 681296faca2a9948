/*
 * A single-method listener that receives one signed pixel value per report.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.util

/**
 * Told the free height in px under the last chat row (negative once the rows fill the list).
 */
interface UnfilledHeight {
    fun setUnfilledHeight(px: Int)
}
