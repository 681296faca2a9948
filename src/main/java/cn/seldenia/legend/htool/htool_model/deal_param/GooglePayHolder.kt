/*
 * Holds one mutable flag in a single shared instance; callers set and read toQueryGooglePayOrder,
 * which starts false.
 */
package cn.seldenia.legend.htool.htool_model.deal_param

/**
 * Process-wide flag: whether the Google Pay history order is to be queried.
 */
class GooglePayHolder private constructor() {
    var toQueryGooglePayOrder: Boolean = false

    companion object {
        private val instance = GooglePayHolder()

        @JvmStatic
        fun getInstance() = instance
    }
}
