// Stand-in for the TikTok open SDK auth (com.tiktok.open.sdk.auth): what an authorization asks for.
package com.tiktok.open.sdk.auth

class AuthRequest(
    val clientKey: String,
    val scope: String,
    val redirectUri: String,
    val codeVerifier: String
)
