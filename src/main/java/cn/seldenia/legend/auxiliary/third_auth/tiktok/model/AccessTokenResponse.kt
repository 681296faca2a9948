package cn.seldenia.legend.auxiliary.third_auth.tiktok.model

import com.google.gson.annotations.SerializedName

/** TikTok's answer to the code-for-token exchange; empty when the answer is an error. */
data class AccessTokenResponse(
    @SerializedName("access_token")
    val accessToken: String = "",
    @SerializedName("token_type")
    val tokenType: String = ""
)
