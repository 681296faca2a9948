package cn.seldenia.legend.htool.htool_model

/**
 * The addresses and texts /api sends: the protocol text shown on first launch and the pages.
 */
data class GameApiModel(
    val protocol: String? = null,
    val policy: String? = null,
    val service: String? = null
)
