/*
 * Provides one eager GoogleSdkManager singleton whose logOut ignores its context and only writes a
 * debug log, so sign-out callers need no Google state.
 */
package cn.seldenia.legend.auxiliary.third_auth

import android.content.Context
import android.util.Log

/**
 * Stand-in for the Google sign-in SDK, which this build does not include. Nobody can sign in
 * through Google here, so there is nothing to sign out of.
 */
class GoogleSdkManager private constructor() {

    fun logOut(context: Context) {
        Log.d(TAG, "logOut: no Google sign-in SDK in this build")
    }

    companion object {
        private const val TAG = "GoogleSdkManager"
        private val mInstance = GoogleSdkManager()

        @JvmStatic
        fun getInstance() = mInstance
    }
}
