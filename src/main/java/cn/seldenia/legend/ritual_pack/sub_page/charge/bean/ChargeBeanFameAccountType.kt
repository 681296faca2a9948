/*
 * The server fields are plain mutable properties. The chosen items live in a list owned by this
 * object, which the charge header edits through addItem and remove and reads through cusItem.
 */
package cn.seldenia.legend.ritual_pack.sub_page.charge.bean

/**
 * One account type with its items and the items the user has chosen. Not a data class: its items
 * point back to it through ChargeItem.parent.
 */
class ChargeBeanFameAccountType {
    var name: String? = null
    var currency: String? = null
    var transfer_id: String? = null
    var moneyList: List<ChargeItem>? = null

    /** The chosen items, in the order they were chosen; not sent by the server. */
    val chargeItemSelectedList = ArrayList<ChargeItem>()

    /**
     * A custom amount is charged alone, so choosing it drops the other items and choosing another
     * item drops it.
     */
    fun addItem(item: ChargeItem) {
        if (item in chargeItemSelectedList) return
        // Example: with items A and B chosen, adding custom item C removes both and leaves [C];
        // adding A afterwards removes C and leaves [A].
        chargeItemSelectedList.removeAll { item.isCus || it.isCus }
        chargeItemSelectedList.add(item)
    }

    /** The chosen custom-amount item, or null. */
    fun cusItem(): ChargeItem? = chargeItemSelectedList.find { it.isCus }
}
