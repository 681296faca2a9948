package cn.seldenia.legend.ritual_pack.sub_page.charge.bean

/**
 * Data of /payMain.
 */
class ChargeBean(val info: ChargeBeanInfo? = null)

/**
 * The charge instructions and the account types that can be charged.
 */
class ChargeBeanInfo(
    val des: String? = null,
    val accountTypeList: List<ChargeBeanFameAccountType>? = null,
)
