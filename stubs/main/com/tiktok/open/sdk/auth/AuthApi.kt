// Stand-in for the TikTok open SDK auth (com.tiktok.open.sdk.auth): neither the TikTok app nor a
// browser is available here, so authorize starts nothing; responses are parsed from the redirect URI.
package com.tiktok.open.sdk.auth

import android.app.Activity
import android.content.Intent

class AuthApi(private val activity: Activity) {

    enum class AuthMethod { TikTokApp }

    /** Returns whether an authorization was started: always false here. */
    fun authorize(request: AuthRequest, authMethod: AuthMethod): Boolean = false

    /** Null unless the intent's data is the redirect URI (with the response in its query). */
    fun getAuthResponseFromIntent(intent: Intent?, redirectUrl: String): AuthResponse? {
        val uri = intent?.data ?: return null
        if (!uri.toString().startsWith(redirectUrl.trimEnd('/'))) return null
        val error = uri.getQueryParameter("error")
        return AuthResponse(
            authCode = uri.getQueryParameter("code") ?: "",
            grantedPermissions = uri.getQueryParameter("scopes") ?: "",
            errorCode = if (error == null) 0 else -1,
            errorMsg = null,
            authError = error,
            authErrorDescription = uri.getQueryParameter("error_description")
        )
    }
}
