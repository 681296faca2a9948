/*
 * onReceive passes each broadcast straight to the listener held in listenerReceiver, and drops it
 * when none is set. getIntentFilter matches only the user_out_of_token action, so registering with
 * it limits what reaches the listener.
 */
package cn.seldenia.legend.ritual_pack.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/** Forwards the user-centre broadcasts to [listenerReceiver]. */
class PresentPackReceiver : BroadcastReceiver() {

    var listenerReceiver: PresentPackListenerReceiver? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        listenerReceiver?.onListenerReceiver(context, intent)
    }

    companion object {
        @JvmStatic
        fun getIntentFilter() = IntentFilter("user_out_of_token")
    }
}
