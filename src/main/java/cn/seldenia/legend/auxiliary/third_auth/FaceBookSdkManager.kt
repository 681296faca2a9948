/*
 * Provides one eager FaceBookSdkManager singleton whose logout only writes a debug log, so callers
 * can sign out without any Facebook state to clear.
 */
package cn.seldenia.legend.auxiliary.third_auth

import android.util.Log

/**
 * Stand-in for the Facebook login SDK, which this build does not include. Nobody can sign in
 * through Facebook here, so there is nothing to sign out of.
 */
class FaceBookSdkManager private constructor() {

    fun logout() {
        Log.d(TAG, "logout: no Facebook SDK in this build")
    }

    companion object {
        private const val TAG = "FaceBookSdkManager"
        private val mInstance = FaceBookSdkManager()

        @JvmStatic
        fun getInstance() = mInstance
    }
}
