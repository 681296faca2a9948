/*
 * Singleton with one stateless check: isEmulator reads static Build fields and returns true as
 * soon as any one of them matches.
 */
package cn.seldenia.legend.helpers

import android.os.Build

/**
 * Device checks made before login.
 */
class HttpImpl private constructor() {

    /** True when the build fields name a known emulator image. */
    fun isEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") ||
            Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for") ||
            Build.HARDWARE.contains("goldfish") ||
            Build.HARDWARE.contains("ranchu") ||
            Build.PRODUCT.contains("sdk")

    companion object {
        // One eager instance; the private constructor leaves getInstance as the only way to reach
        // it.
        private val mInstance = HttpImpl()

        @JvmStatic
        fun getInstance() = mInstance
    }
}
