/*
 * Singleton over MMKV's default instance that stores strings; a missing key reads as the empty
 * string.
 */
package cn.seldenia.legend.htool.helpers

import com.tencent.mmkv.MMKV

/**
 * Small persistent key/value settings of the SDK.
 */
class KKPreference private constructor() {
    fun getCustomAppProfile(key: String): String = MMKV.defaultMMKV().decodeString(key, "") ?: ""

    fun addCustomAppProfile(key: String, value: String) {
        MMKV.defaultMMKV().encode(key, value)
    }

    companion object {
        private val instance = KKPreference()

        @JvmStatic
        fun getInstance() = instance
    }
}
