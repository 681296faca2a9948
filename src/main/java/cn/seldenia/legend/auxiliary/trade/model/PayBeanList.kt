/*
 * Holds the channel list parsed from the payments answer; it stays null when the answer has none.
 */
package cn.seldenia.legend.auxiliary.trade.model

import cn.seldenia.legend.htool.exchange.DealBean

/** The `/payments` answer: the payment channels offered for an amount. */
class PayBeanList {
    var list: List<DealBean.NorDealBeanListItem>? = null
}
