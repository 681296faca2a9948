/*
 * One instance, created with the class and returned by getIns(), holds two flags that callers set
 * and read; both start false.
 */
package cn.seldenia.legend.process_request

/** The token-refresh state: [refreshToken] = just renewed, [toRefreshToken] = a refresh is pending. */
class Hole private constructor() {
    var refreshToken = false
    var toRefreshToken = false

    companion object {
        private val ins = Hole()

        @JvmStatic
        fun getIns() = ins
    }
}
