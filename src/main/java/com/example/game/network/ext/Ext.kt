/*
 * Turns a raw response string into a ResultCall. The configured wrapper parser checks the envelope
 * first, then the payload under the wrapper's inner key is re-serialized and either returned as
 * text or deserialized with the shared Gson. Exceptions become a FuelError carrying their message.
 * Also builds JSON request bodies.
 */
package com.example.game.network.ext

import com.example.game.network.callback.FuelError
import com.example.game.network.callback.ResultCall
import com.example.game.network.entiy.Deserializable
import com.example.game.network.entiy.StringModulesClazz
import com.example.game.network.fuel_helper.FuelHelper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

/**
 * 对返回数据进行转换
 */
internal fun <T : Any> Deserializable<T>.parseResponse(res: String): ResultCall<T, FuelError> {
    return try {
        onParse(res, this)
    } catch (e: Exception) {
        ResultCall.error(FuelError(message = e.message ?: ""))
    }
}

private fun <T : Any> onParse(res: String, mDeserializable: Deserializable<T>): ResultCall<T, FuelError> {
    //对根节点进行转换
    val wrapper = FuelHelper.getInstance().wrapperParse.onWrapperParse(res)
    if (!wrapper.isSuccess()){
        return ResultCall.error(FuelError(wrapper.onStatusCode(), wrapper.onMessage()))
    }

    // The response is parsed a second time here; a missing or JSON-null data key yields an empty
    // string through toJson.
    val json = JsonParser().parse(res).asJsonObject[wrapper.onInnerDataKey()].toJson()
    if (mDeserializable is StringModulesClazz) {//不对数据进行解析，直接返回字符串
        if (json.isEmpty()) {
            // For StringModulesClazz, an empty payload succeeds with the wrapper's message only
            // when ignore is set.
            return if (mDeserializable.ignore) {
                ResultCall.successRaw(wrapper.onMessage())
            } else {
                ResultCall.error(
                    FuelError(message = FuelHelper.getInstance().dataMsg())
                )
            }
        }
        return ResultCall.successRaw(json)
    } else {
        // Empty payloads skip onDeserialize and succeed with a raw empty string.
        if (json.isEmpty()) return ResultCall.successRaw("")

        return ResultCall.success(mDeserializable.onDeserialize(FuelHelper.getInstance().gson, json))
    }
}

private fun JsonElement?.toJson(): String {
    if (this == null || (this.isJsonNull)) return ""
    val gson = FuelHelper.getInstance().gson
    return gson.toJson(this).run {
        // Empty arrays and objects count as no data, so data: [] reaches the empty-payload
        // branches.
        if (this == "[]" || this == "{}") "" else this
    }
}

/**
 * 转换请求Json
 */
internal fun String.createRequestBody(param: Map<String, Any>): RequestBody {
    // A non-empty receiver string is sent as-is and param is ignored; only an empty one serializes
    // param.
    val json = this.ifEmpty { Gson().toJson(param) }
    return RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)
}
