package cn.seldenia.legend.htool.helpers

/**
 * What /config sends: the pay version and the background settings.
 */
data class GameConfigBean(
    val googlePayNews: Int = 0,
    val gameBackground: String? = null,
    val sdkBackGround: String? = null,
    val gamePackageDes: String? = null,
    val companyInformation: String? = null
)

/**
 * The unread badges /menuRed sends; kept as sent.
 */
class MenuButtonReadSatuWrapper
