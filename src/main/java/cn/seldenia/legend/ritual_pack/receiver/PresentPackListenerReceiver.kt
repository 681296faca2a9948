/*
 * Callback contract that PresentPackReceiver invokes from onReceive, passing context and intent
 * through unchanged; either may be null.
 */
package cn.seldenia.legend.ritual_pack.receiver

import android.content.Context
import android.content.Intent

/** Gets the broadcasts PresentPackReceiver receives. */
interface PresentPackListenerReceiver {
    fun onListenerReceiver(context: Context?, intent: Intent?)
}
