/*
 * Process-wide singleton holding one IPayListener. pay stores the listener, replacing any earlier
 * one, then starts PaymentActivity.
 */
package cn.seldenia.legend.exchange.proxy

import android.app.Activity
import cn.seldenia.legend.exchange.PaymentActivity
import cn.seldenia.legend.htool.htool_model.deal_param.DealParam

/**
 * Holds the game's payment-result listener; the payment screens report to it.
 */
class PaymentProxy private constructor() {

    interface IPayListener {
        fun success()
        fun error()
    }

    /**
     * Holds one listener at a time. A second pay overwrites the first listener, and a null
     * listener leaves nothing to report to.
     */
    var iPayListener: IPayListener? = null

    /** Opens the payment panel for [param]; the result goes to [listener]. */
    fun pay(activity: Activity, param: DealParam, listener: IPayListener?) {
        iPayListener = listener
        PaymentActivity.entry(activity, param)
    }

    companion object {
        private val mInstance = PaymentProxy()

        @JvmStatic
        fun getInstance() = mInstance
    }
}
