/*
 * Stores each value beside a "<key>.deadline" entry that holds its expiry time in milliseconds.
 * Lives in one eager singleton backed by a private preferences file.
 */
package cn.seldenia.legend.auxiliary.third_auth.tiktok.uitl

import android.content.Context
import cn.seldenia.legend.loong_ball.LoongBall

/** A key/value store whose entries expire (kept in SharedPreferences). */
class TiktokACache private constructor() {

    private val sp get() = LoongBall.context.getSharedPreferences("loong_tiktok_cache", Context.MODE_PRIVATE)

    fun put(key: String, value: String, saveTimeSeconds: Int) {
        // Seconds times 1000L is computed as a Long: storing for 60 s at time t gives a deadline
        // of t + 60000.
        sp.edit().putString(key, value)
            .putLong("$key.deadline", System.currentTimeMillis() + saveTimeSeconds * 1000L).apply()
    }

    /** The value, or "" when missing or expired. */
    fun getAsString(key: String): String =
        if (System.currentTimeMillis() < sp.getLong("$key.deadline", 0)) sp.getString(key, null) ?: "" else ""

    companion object {
        private val cache = TiktokACache()

        fun getInstance() = cache
    }
}
