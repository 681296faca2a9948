/*
 * Plain holders for the parsed response; every field is nullable and defaults to null, so
 * consumers must handle a missing gift list, user or value.
 */
package cn.seldenia.legend.ritual_pack.sub_page.bag.bean

/** What /package sends: the gifts and the user's floating-ball state. */
data class PresentPackEntity(val gift: List<GiftBagPackage>? = null, val user: User? = null) {

    data class GiftBagPackage(val id: String? = null, val name: String? = null, val info: String? = null)

    /** yz > 0 shows the ball's red dot; vip is the VIP level. */
    data class User(val yz: Int? = null, val vip: Int? = null)
}
