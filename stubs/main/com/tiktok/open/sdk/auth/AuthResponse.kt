// Stand-in for the TikTok open SDK auth (com.tiktok.open.sdk.auth): the result of an authorization,
// read from the redirect URI.
package com.tiktok.open.sdk.auth

class AuthResponse(
    val authCode: String,
    val grantedPermissions: String,
    /** 0 = no error, -1 = the redirect carried an error. */
    val errorCode: Int,
    /** Never carried by the redirect; always null here. */
    val errorMsg: String?,
    val authError: String?,
    val authErrorDescription: String?
)
