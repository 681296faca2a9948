/*
 * Runs its onFinish only for an intent with the action "AuthFinishReceiver" and the extra
 * LogInFinish set to true. Any other broadcast, or a null intent, is ignored.
 */
package cn.seldenia.legend.check_in.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Local broadcast sent by the login panels once a user is logged in; runs onFinish, which closes
 * the login UI.
 */
class AuthFinishReceiver(private val onFinish: () -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == "AuthFinishReceiver" && intent.getBooleanExtra("LogInFinish", false)) {
            onFinish()
        }
    }
}
