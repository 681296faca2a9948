/*
 * Exercises the request extensions (post, getReq, asyncObj, asyncJsonString) against a
 * MockWebServer on a free local port, with ConfigHolder pointed at it. Each test queues a canned
 * reply, runs the request through await, then reads the outcome with success, successRaw, failure
 * or cancel. The replies cover the code, message and data envelope: code 200 with data parses, and
 * empty or missing data depends on the call. A non-200 code or an unparseable body fails, while an
 * HTTP 502 or an unreachable server cancels. setUp and tearDown reset the shared ConfigHolder
 * fields the tests change.
 */
package com.example.game.network

import android.app.Activity
import java.net.InetAddress
import android.os.Looper
import android.widget.TextView
import cn.seldenia.legend.R
import cn.seldenia.legend.htool.htool_holder.ConfigHolder
import com.example.game.network.callback.FuelError
import com.example.game.network.callback.ResultCall
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.getReq
import com.example.game.network.ext.post
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RequestTest {
    /**
     * The data object of a reply is parsed into this; successParsesBean reads name from it.
     */
    class Bean(val name: String)

    private val server = MockWebServer()
    private lateinit var host: String

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port; host is built from the port actually bound.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        host = "http://127.0.0.1:${server.port}"
        // ConfigHolder is shared by all tests, so each one points it at its own server and clears
        // the decrypter.
        ConfigHolder.getInstance().withApiHost(host).withInterceptors().setGameParamDecrypt(null)
    }

    @After
    fun tearDown() {
        server.shutdown()
        // Puts back the loader ids that activityShowsWaitingViewUntilResult sets, so other tests
        // start without them.
        ConfigHolder.getInstance().withLoadingLayoutId(0).withRequestWaitingMsgId(0)
    }

    /**
     * Each queued reply serves exactly one request, in the order queued.
     */
    private fun reply(body: String) = server.enqueue(MockResponse().setBody(body))

    /** Starts a request and idles the main looper until its block has run. */
    private fun <T> await(start: (ResultCall<T, FuelError>.(ResultCall<T, FuelError>) -> Unit) -> Unit): ResultCall<T, FuelError> {
        // The block only records the finished call; await idles the main looper, where the result
        // is delivered, every 10 ms while the network thread works, for at most 5 seconds.
        var result: ResultCall<T, FuelError>? = null
        start { result = it }
        val end = System.currentTimeMillis() + 5000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // If no result came within the 5 seconds, this throws and fails the test.
        return result!!
    }

    /**
     * Posts uid 7 to /user and parses the data into Bean; with a context, the waiting view is
     * shown.
     */
    private fun bean(context: Activity? = null) = await<Bean> {
        "/user".post().addParam("uid", 7).asyncObj(context, ModulesClazz(Bean::class.java), it)
    }

    /**
     * ignore sets how a reply without data ends: false gives a No data failure, true a success
     * carrying the message.
     */
    private fun text(ignore: Boolean) = await<String> { "/text".post().asyncJsonString(null, ignore, it) }

    private fun error(call: ResultCall<*, FuelError>): FuelError? {
        // failure runs its block at once when the call failed, so null here means the call did not
        // fail.
        var error: FuelError? = null
        call.failure { error = it }
        return error
    }

    @Test
    fun successParsesBean() {
        reply("""{"code":200,"message":"ok","data":{"name":"Ann"}}""")
        var name = ""
        bean().success { name = it.name }
        assertEquals("Ann", name)
        // The request body is the params sent as JSON, here {"uid":7}.
        val sent = server.takeRequest()
        assertEquals("POST /user", "${sent.method} ${sent.path}")
        assertEquals("""{"uid":7}""", sent.body.readUtf8())
    }

    @Test
    fun emptyDataIsRawOrFailure() {
        // An empty data array still counts as success, with an empty raw string.
        reply("""{"code":200,"message":"done","data":[]}""")
        var raw: String? = null
        bean().successRaw { raw = it }
        assertEquals("", raw)

        reply("""{"code":200,"message":"done","data":null}""")
        assertEquals("No data", error(text(false))?.msg)

        // With no data key at all and ignore set, the raw value is the message.
        reply("""{"code":200,"message":"done"}""")
        text(true).successRaw { raw = it }
        assertEquals("done", raw)
    }

    @Test
    fun serverCodeIsFailure() {
        // A non-200 code fails with the code and message taken from the body.
        reply("""{"code":400,"message":"bad token"}""")
        val error = error(bean())!!
        assertEquals(400, error.code)
        assertEquals("bad token", error.msg)
    }

    @Test
    fun malformedBodyIsFailure() {
        // A body that is not JSON ends in failure rather than an exception.
        reply("<html>oops</html>")
        assertTrue(error(bean()) != null)
    }

    @Test
    fun networkFailureIsCancel() {
        // A 502 and, after shutdown, a refused connection both end in cancel, not failure, so the
        // count reaches 2.
        server.enqueue(MockResponse().setResponseCode(502))
        var cancelled = 0
        bean().cancel { cancelled++ }
        server.shutdown()
        bean().cancel { cancelled++ }
        assertEquals(2, cancelled)
    }

    @Test
    fun activityShowsWaitingViewUntilResult() {
        ConfigHolder.getInstance().withLoadingLayoutId(R.layout.loong_july_loader_layout)
            .withRequestWaitingMsgId(R.string.loong_july_state_layout_no_data)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        reply("""{"code":200,"data":{"name":"Ann"}}""")
        var showing = false
        // The dialog is read inside start, right after asyncObj returns and before await idles the
        // looper, so it is the one shown while the request runs.
        await<Bean> { block ->
            "/user".post().asyncObj(activity, ModulesClazz(Bean::class.java), block)
            val dialog = ShadowDialog.getLatestDialog()
            showing = dialog.isShowing
            assertEquals("Loading…", dialog.findViewById<TextView>(R.id.loong_loader_msg).text)
        }
        assertTrue(showing)
        // Once the result has arrived, the dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun urlJoinsQueryAfterExistingQuestionMark() {
        // With a ? already in the path, params are joined with &, and the space is encoded as +.
        val url = "/conversion?/conversion.html".getReq().addParams(mapOf("a" to "1 2")).toUrlString()
        assertEquals("$host/conversion?/conversion.html&a=1+2", url)
        // A full URL keeps its own host and gets a new ?.
        assertEquals("http://x.io/p?k=v", "http://x.io/p".getReq().addParam("k", "v").toUrlString())
    }
}
