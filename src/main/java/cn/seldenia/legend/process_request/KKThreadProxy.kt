/*
 * The single entry point calls wuYiConfig() and then msgReadCount(), in that order.
 */
package cn.seldenia.legend.process_request

import android.content.Context

object KKThreadProxy {
    /** (Re)loads the game configuration and the unread badges; both requests are asynchronous. */
    @JvmStatic
    fun onConfig(context: Context) {
        wuYiConfig()
        msgReadCount()
    }
}
