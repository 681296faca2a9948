package cn.seldenia.legend.htool.htool_holder

/**
 * Addresses of the policy pages: those sent by /api, else the server's own pages.
 */
object HiPath {
    @JvmStatic
    fun policyIdeal(): String =
        ConfigHolder.instance.gameApiUrl?.policy ?: "${ConfigHolder.instance.apiHost}/policy.html"

    @JvmStatic
    fun serviceIdeal(): String =
        ConfigHolder.instance.gameApiUrl?.service ?: "${ConfigHolder.instance.apiHost}/service.html"
}
