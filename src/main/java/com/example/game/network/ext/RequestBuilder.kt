/*
 * String extensions create a RequestBuilder, whose URL is fixed at construction and whose
 * parameters build up in insertion order. request() copies the parameters, hands the copy to the
 * configured encryptor, and POSTs it through a client derived from one shared OkHttpClient plus
 * the interceptors configured at that moment. It also shows an optional waiting dialog. OkHttp
 * calls back on a background thread; deliver() moves the outcome to the main thread, dismisses the
 * dialog and runs the caller's block. toUrlString only builds a string and sends nothing.
 */
package com.example.game.network.ext

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Window
import android.widget.TextView
import cn.seldenia.legend.R
import cn.seldenia.legend.htool.htool_holder.ConfigHolder
import com.example.game.network.callback.FuelError
import com.example.game.network.callback.ResultCall
import com.example.game.network.entiy.Deserializable
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.entiy.StringModulesClazz
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.URLEncoder

/** A POST request to the API host + [this] path. */
fun String.post() = RequestBuilder(this)

/** A URL on the API host (null: the host alone); only its [RequestBuilder.toUrlString] is used. */
fun String?.getReq() = RequestBuilder(this)

// One shared pool and dispatcher; each request adds the interceptors configured at that time.
private val baseClient by lazy { OkHttpClient() }

/**
 * Collects the parameters of one request. [path] is joined to the API host unless it is an
 * absolute URL; null means the API host alone.
 */
class RequestBuilder internal constructor(path: String?) {
    /**
     * apiHost is read once, here, so changing the host later does not affect existing builders.
     * Host and path are concatenated with no separator, so one of them must supply the slash. Any
     * path starting with "http", which also covers "https", is taken whole.
     */
    private val url = when {
        path == null -> ConfigHolder.getInstance().apiHost
        path.startsWith("http") -> path
        else -> ConfigHolder.getInstance().apiHost + path
    }
    /**
     * LinkedHashMap keeps insertion order for both query and body. Adding a key again overwrites
     * its value but keeps its first position.
     */
    private val params = LinkedHashMap<String, Any>()

    /** A null value is sent as "". */
    fun addParam(key: String, value: Any?) = apply { params[key] = value ?: "" }

    /**
     * A null map adds nothing. Entries override earlier values under the same key.
     */
    fun addParams(map: Map<String, String>?) = apply { map?.let { params.putAll(it) } }

    /** The URL with the parameters as query, joined with '&' if the path already holds '?'. */
    fun toUrlString(): String {
        // With no parameters the URL is returned untouched, without a trailing '?'.
        if (params.isEmpty()) return url
        val query = params.entries.joinToString("&") {
            // URLEncoder uses form encoding, so a space becomes '+', and values go through
            // toString(). Example: user "a b" and n 1 on a URL without '?' give url?user=a+b&n=1.
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value.toString(), "UTF-8")
        }
        return url + (if ('?' in url) "&" else "?") + query
    }

    /**
     * This overload has no context, so no waiting dialog is shown.
     */
    fun <T : Any> asyncObj(
        clazz: ModulesClazz<T>,
        block: ResultCall<T, FuelError>.(ResultCall<T, FuelError>) -> Unit
    ) = request(null, clazz, block)

    /** Posts the parameters; [block] runs on the main thread. An Activity [context] shows the waiting view. */
    fun <T : Any> asyncObj(
        context: Context?,
        clazz: ModulesClazz<T>,
        block: ResultCall<T, FuelError>.(ResultCall<T, FuelError>) -> Unit
    ) = request(context, clazz, block)

    /** Like asyncObj, but the data node is handed over as text (successRaw). */
    fun asyncJsonString(
        context: Context? = null,
        ignore: Boolean = false,
        block: ResultCall<String, FuelError>.(ResultCall<String, FuelError>) -> Unit
    ) = request(context, StringModulesClazz(ignore), block)

    private fun <T : Any> request(
        context: Context?,
        clazz: Deserializable<T>,
        block: ResultCall<T, FuelError>.(ResultCall<T, FuelError>) -> Unit
    ) {
        val config = ConfigHolder.getInstance()
        // Working on a copy leaves params untouched, so the same builder can be sent again with
        // its plain values. Without an encryptor, the copy is sent as it is.
        val sent = LinkedHashMap(params).also { config.gameParamDecrypt?.onEncrypt(it) }
        // The bare url is used, not toUrlString(); parameters travel only in the POST body.
        val request = Request.Builder().url(url).post("".createRequestBody(sent)).build()
        // newBuilder shares the base client's connection pool and dispatcher. Interceptors are
        // read per request, so ones added to the config later apply from the next request on.
        val client = baseClient.newBuilder().apply { config.interceptors.forEach { addInterceptor(it) } }.build()
        // Only an Activity gets a dialog; an Application or any other context behaves like null.
        val activity = context as? Activity
        val waiting = showWaiting(activity)

        // OkHttp answers on its own threads, so every outcome is posted to the main looper before
        // touching the dialog or the caller's block.
        fun deliver(result: ResultCall<T, FuelError>) = Handler(Looper.getMainLooper()).post {
            // The dialog is dismissed only while its activity is not destroyed. The block runs
            // either way, so callers must check their own screen's state.
            if (activity?.isDestroyed == false) waiting?.dismiss()
            result.block(result)
        }

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Connection failures, timeouts and cancelled calls all become cancel, and the
                // exception is dropped.
                deliver(ResultCall.cancel())
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response whatever happens. A read failure part way through the
                // body is routed to onFailure and so also becomes cancel. An error status with a
                // non-empty body still goes to parseResponse.
                val text = try {
                    response.use { it.body!!.string() }
                } catch (e: IOException) {
                    return onFailure(call, e)
                }
                // An error status without a body counts as a network failure.
                deliver(if (text.isEmpty() && !response.isSuccessful) ResultCall.cancel() else clazz.parseResponse(text))
            }
        })
    }

    private fun showWaiting(activity: Activity?): Dialog? {
        val config = ConfigHolder.getInstance()
        // No dialog is shown when there is no activity, the activity is finishing, or no loading
        // layout is configured (0 is never a valid resource id).
        if (activity == null || activity.isFinishing || config.loadingLayoutId == 0) return null
        return Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(config.loadingLayoutId)
            // The dialog is not cancelable, so back cannot close it; in this code only deliver()
            // dismisses it.
            setCancelable(false)
            if (config.requestWaitingMsgId != 0) {
                // The configured layout may lack loong_loader_msg, in which case the message is
                // skipped.
                findViewById<TextView>(R.id.loong_loader_msg)?.setText(config.requestWaitingMsgId)
            }
            // show() runs on the calling thread, so request() must be called on the main thread
            // whenever an Activity is passed.
            show()
        }
    }
}
