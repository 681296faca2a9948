/*
 * Provides one eager LineSdkManager singleton whose logOut only writes a debug log, so sign-out
 * callers need no LINE state to clear.
 */
package cn.seldenia.legend.auxiliary.third_auth

import android.util.Log

/**
 * Stand-in for the LINE login SDK, which this build does not include. Nobody can sign in through
 * LINE here, so there is nothing to sign out of.
 */
class LineSdkManager private constructor() {

    fun logOut() {
        Log.d(TAG, "logOut: no LINE SDK in this build")
    }

    companion object {
        private const val TAG = "LineSdkManager"
        private val mInstance = LineSdkManager()

        @JvmStatic
        fun getInstance() = mInstance
    }
}
