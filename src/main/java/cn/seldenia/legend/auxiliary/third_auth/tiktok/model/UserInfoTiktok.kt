package cn.seldenia.legend.auxiliary.third_auth.tiktok.model

import com.google.gson.annotations.SerializedName

/** The TikTok user ("data.user" of the user info answer). */
data class UserInfoTiktok(
    @SerializedName("open_id")
    val openId: String? = null,
    @SerializedName("display_name")
    val nickName: String? = null
)
