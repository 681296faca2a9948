/*
 * Receives a payment's outcome, dialog visibility changes and a vanish notice.
 */
package cn.seldenia.legend.htool.exchange

interface OnDealListener {
    fun onResult(notifyStatus: Boolean, msg: String?)
    fun onShowDialog(isShowDialog: Boolean)
    fun onVanish()
}
