package cn.seldenia.legend.exchange.proxy

/**
 * Holds the game's payment-result listener; the payment screens report to it.
 */
class PaymentProxy private constructor() {

    interface IPayListener {
        fun success()
        fun error()
    }

    var iPayListener: IPayListener? = null

    companion object {
        private val mInstance = PaymentProxy()

        @JvmStatic
        fun getInstance() = mInstance
    }
}
