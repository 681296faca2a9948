/*
 * Provides one eager SevenPlayTwitterManager singleton. Both twitterInit and logOut only write a
 * debug log, so start-up and sign-out code can call them freely.
 */
package cn.seldenia.legend.auxiliary.third_auth

import android.util.Log

/**
 * Stand-in for the Twitter sign-in SDK, which this build does not include. Nobody can sign in
 * through Twitter here, so there is nothing to start or to sign out of.
 */
class SevenPlayTwitterManager private constructor() {

    fun twitterInit() {
        Log.d(TAG, "twitterInit: no Twitter SDK in this build")
    }

    fun logOut() {
        Log.d(TAG, "logOut: no Twitter SDK in this build")
    }

    companion object {
        private const val TAG = "SevenPlayTwitter"
        private val mInstance = SevenPlayTwitterManager()

        @JvmStatic
        fun getInstance() = mInstance
    }
}
