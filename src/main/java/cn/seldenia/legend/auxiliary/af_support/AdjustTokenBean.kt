package cn.seldenia.legend.auxiliary.af_support

/**
 * One Adjust event from the server's `/adjustEvents` list: the event name and its Adjust token.
 */
data class AdjustTokenBean(
    val name: String? = null,
    val token: String? = null
)
