/*
 * Wraps three TikTok open API calls over one OkHttp client. Each builds its request, queues it
 * through send, and turns the raw body into a typed result or an error text; the client key and
 * secret come from TiktokManager. The token from getAccessToken is what getUserInfo takes as
 * authorization and what revokeAccess takes as the token.
 */
package cn.seldenia.legend.auxiliary.third_auth.tiktok.model

import cn.seldenia.legend.R
import cn.seldenia.legend.auxiliary.third_auth.tiktok.TiktokManager
import cn.seldenia.legend.loong_ball.LoongBall
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * The TikTok open API calls (token exchange, user info, revoke). Callbacks run on an OkHttp
 * thread; the error is the network error or TikTok's answer.
 */
object UserInfoQuery {
    /** Base address of the TikTok open API, no trailing slash. */
    var apiHost: String = LoongBall.context.getString(R.string.loong_tiktok_api_host)

    /**
     * One shared client, so every call reuses its connection pool.
     */
    private val client = OkHttpClient()
    private val gson = Gson()

    fun getAccessToken(
        authCode: String,
        redirectUri: String,
        codeVerifier: String,
        callback: (AccessTokenResponse?, String?) -> Unit
    ) {
        val form = FormBody.Builder()
            .add("client_key", TiktokManager.getInstance().tiktokClientKey())
            .add("client_secret", TiktokManager.getInstance().tiktokClientSecret())
            .add("code", authCode)
            .add("grant_type", "authorization_code")
            .add("redirect_uri", redirectUri)
            .add("code_verifier", codeVerifier)
            .build()
        send(Request.Builder().url("$apiHost/v2/oauth/token/").post(form).build()) { body, err ->
            val res = body?.let { gson.fromJson(it, AccessTokenResponse::class.java) }
            // Success needs a non-empty access token. An error answer parses to the empty
            // defaults, so it falls through and its body text is passed on as the error.
            if (res != null && res.accessToken.isNotEmpty()) callback(res, null) else callback(null, err ?: body)
        }
    }

    fun getUserInfo(authorization: String, callback: (UserInfoTiktok?, String?) -> Unit) {
        val request = Request.Builder().url("$apiHost/v2/user/info/?fields=open_id,display_name")
            .header("Authorization", authorization).build()
        send(request) { body, err ->
            val user = body?.let { JsonParser.parseString(it).asJsonObject.getAsJsonObject("data")?.get("user") }
            if (user != null) callback(gson.fromJson(user, UserInfoTiktok::class.java), null) else callback(null, err ?: body)
        }
    }

    fun revokeAccess(accessToken: String, callback: (Any?, Any?) -> Unit) {
        val form = FormBody.Builder()
            .add("client_key", TiktokManager.getInstance().tiktokClientKey())
            .add("client_secret", TiktokManager.getInstance().tiktokClientSecret())
            .add("token", accessToken)
            .build()
        // Revocation hands the caller the raw body or the network error, unparsed.
        send(Request.Builder().url("$apiHost/v2/oauth/revoke/").post(form).build(), callback)
    }

    /** Hands back the answer body (any HTTP status) or the network error. */
    private fun send(request: Request, callback: (String?, String?) -> Unit) {
        client.newCall(request).enqueue(object : Callback {
            // A network failure gives a null body and the exception text.
            override fun onFailure(call: Call, e: IOException) = callback(null, e.toString())

            override fun onResponse(call: Call, response: Response) =
                callback(response.use { it.body?.string() }, null)
        })
    }
}
