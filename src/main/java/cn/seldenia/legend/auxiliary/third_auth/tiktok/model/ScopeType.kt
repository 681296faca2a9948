/*
 * Maps TikTok scopes to their scope strings. fromValue("video.list") gives VIDEO_LIST, and an
 * unknown string gives null.
 */
package cn.seldenia.legend.auxiliary.third_auth.tiktok.model

/** The TikTok scopes the SDK knows, with their scope strings. */
enum class ScopeType(val value: String) {
    USER_INFO_BASIC("user.info.basic"),
    VIDEO_UPLOAD("video.upload"),
    VIDEO_LIST("video.list");

    companion object {
        fun fromValue(value: String): ScopeType? = values().find { it.value == value }
    }
}
