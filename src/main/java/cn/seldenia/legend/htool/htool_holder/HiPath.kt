/*
 * Builds the policy and service page addresses. It prefers the /api values held in ConfigHolder
 * and otherwise appends a fixed page name to the API host.
 */
package cn.seldenia.legend.htool.htool_holder

/**
 * Addresses of the policy pages: those sent by /api, else the server's own pages.
 */
object HiPath {
    @JvmStatic
    fun policyIdeal(): String =
        ConfigHolder.getInstance().gameApiUrl?.policy ?: "${ConfigHolder.getInstance().apiHost}/policy.html"

    @JvmStatic
    fun serviceIdeal(): String =
        ConfigHolder.getInstance().gameApiUrl?.service ?: "${ConfigHolder.getInstance().apiHost}/service.html"
}
