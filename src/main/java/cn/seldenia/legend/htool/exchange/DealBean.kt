/*
 * Base holding the channel's type name; NorDealBeanListItem adds an image and a display name.
 */
package cn.seldenia.legend.htool.exchange

/**
 * One payment channel of the /payments list.
 */
open class DealBean {
    var payTypeName: String? = null

    class NorDealBeanListItem : DealBean() {
        var payImg: String? = null
        var payName: String? = null
    }
}
