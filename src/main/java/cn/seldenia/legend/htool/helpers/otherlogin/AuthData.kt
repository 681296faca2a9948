package cn.seldenia.legend.htool.helpers.otherlogin

/**
 * A third-party login's result, handed to the SDK login.
 */
data class AuthData(
    val type: String,
    val openId: String?,
    val token: String?,
    val nickName: String?,
    val platform: Int,
    val email: String?
)
