/*
 * Adds an Accept-Language header to every request that passes through the chain, using
 * LoongBall.local() as a language tag such as "zh-CN".
 */
package cn.seldenia.legend.catches

import cn.seldenia.legend.loong_ball.LoongBall

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Tells the server, on every request, the language the SDK shows its pages in.
 */
class HttpsInter : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Accept-Language", LoongBall.local().toLanguageTag())
            .build()
        return chain.proceed(request)
    }
}
