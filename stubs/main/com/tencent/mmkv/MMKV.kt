// Stand-in for Tencent MMKV (its native library cannot load on the JVM): the members the SDK
// calls, kept in one SharedPreferences file.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {
    fun encode(key: String, value: String?): Boolean = prefs.edit().putString(key, value).commit()

    fun decodeString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun removeValueForKey(key: String) {
        prefs.edit().remove(key).commit()
    }

    companion object {
        private var default: MMKV? = null

        @JvmStatic
        fun initialize(context: Context): String {
            val app = context.applicationContext ?: context
            // Each call builds a new instance over the same prefs file; the returned path is only
            // computed, and nothing is stored under it, unlike MMKV.
            default = MMKV(app.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
            return app.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = default ?: throw IllegalStateException("MMKV.initialize(context) has not been called")
    }
}
