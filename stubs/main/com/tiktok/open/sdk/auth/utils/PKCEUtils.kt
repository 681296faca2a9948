// Stand-in for the TikTok open SDK auth (com.tiktok.open.sdk.auth.utils): PKCE code verifier.
package com.tiktok.open.sdk.auth.utils

import java.security.SecureRandom

object PKCEUtils {
    private const val CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

    /** 64 random letters and digits (RFC 7636 allows 43 to 128). */
    fun generateCodeVerifier(): String {
        val random = SecureRandom()
        return (1..64).map { CHARS[random.nextInt(CHARS.length)] }.joinToString("")
    }
}
