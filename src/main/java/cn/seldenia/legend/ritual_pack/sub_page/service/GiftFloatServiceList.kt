package cn.seldenia.legend.ritual_pack.sub_page.service

/** /serviceMainList and /serviceMainListNew: the banner and the rows. */
class GiftFloatServiceList(
    val banner: GiftFloatServiceBanner? = null,
    val list: List<GiftFloatServiceItemList>? = null
)

/** The banner above the service rows. */
class GiftFloatServiceBanner(val images: String? = null)
