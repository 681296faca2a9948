package cn.seldenia.legend.ritual_pack.sub_page.bag.bean

/** A banner of the gift page; [type] is "webview", "app" or "web". */
data class PresentPackBannerBean(val title: String? = null, val type: String? = null, val url: String? = null) {

    /** Every field as a query parameter (null as ""). */
    fun toMap(): Map<String, String> = mapOf("title" to title, "type" to type, "url" to url).mapValues { it.value ?: "" }
}

/** What /packageGameBanner sends. */
data class PresentPackBannerBeanLs(val list: List<PresentPackBannerBean> = emptyList())
