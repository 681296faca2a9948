/*
 * Maps the JSON response envelope and serves it as an HttpRespondDataWrapper, so the response
 * parser can judge success and find the payload key.
 */
package com.example.game.network.entiy

import com.example.game.network.callback.HttpRespondDataWrapper
import com.example.game.network.fuel_helper.FuelHelper
import com.google.gson.annotations.SerializedName

/**
 * 描述: 数据解析的公共类
 */
data class CommonEntity(
    @SerializedName("code") var code: Int,
    @SerializedName("extend") val extend: String,
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = FuelHelper.getInstance().dataMsg()
) : HttpRespondDataWrapper {


    override fun isSuccess(): Boolean {
        // Success depends only on code being 200; the parsed success flag is not consulted.
        return code == SUCCESS
    }

    override fun onMessage(): String {
        // A null message falls back to FuelHelper's default data message.
        return message ?: FuelHelper.getInstance().dataMsg()
    }

    override fun onStatusCode(): Int {
        return code
    }

    override fun onInnerDataKey(): String {
        return "data"
    }

    companion object{
        const val SUCCESS = 200
    }

}
