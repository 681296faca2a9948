/*
 * Tests the package-level request functions: game API and background loading, badge counts,
 * analytics event tokens, crash upload and token refresh. Before each test, the decryptor is set
 * and the cached API URL, background and badge data are cleared in ConfigHolder, so any wait on
 * those values sees only fresh results. fired registers a CallbackManager callback under a key and
 * returns a check that tells whether it has run.
 */
package cn.seldenia.legend.process_request

import android.os.Looper
import cn.seldenia.legend.ServerTest
import cn.seldenia.legend.auxiliary.af_support.AnalyticsEventUtil
import cn.seldenia.legend.check_in.AuthActivity
import cn.seldenia.legend.helpers.GameParamDecrypt
import cn.seldenia.legend.helpers.KKUtil
import cn.seldenia.legend.htool.helpers.callback.CallbackManager
import cn.seldenia.legend.htool.htool_holder.ConfigHolder
import cn.seldenia.legend.htool.htool_model.AuthInfo
import cn.seldenia.legend.loong_ball.LoongBall
import cn.seldenia.legend.ritual_pack.PresentPackActivity
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class KKThreadTest : ServerTest() {
    private val config = ConfigHolder.getInstance()

    @Before
    fun reset() {
        // Nulls the cached values, so the waits below cannot pass on data left behind by an
        // earlier test.
        config.setGameParamDecrypt(GameParamDecrypt()).withGameApiUrl(null).withGameBackground(null).withGameMsgRead(null)
    }

    @After
    fun noParams() {
        config.setGameParamDecrypt(null)
    }

    /**
     * The returned lambda captures done, so calling it later reports whether the callback under
     * this key has run.
     */
    private fun fired(key: String): () -> Boolean {
        var done = false
        CallbackManager.getInstance().addCallback(key) { done = true }
        return { done }
    }

    @Test
    fun apiStoresTheUrlsThenLoadsTheConfig() {
        val api = fired("GameApi")
        val bg = fired("BgView")
        gameApi(app)
        // gameApi stores the URLs and then loads the background config, firing the GameApi
        // callback. BgView fires once the config is in place.
        waitFor { api() && config.gameBackground != null }
        assertEquals(server.url("/policy.html").toString(), config.gameApiUrl.policy)
        assertEquals("New gift codes every week.", config.gameBackground.gamePackageDes)
        waitFor { bg() }
    }

    @Test
    fun badgesAreAskedOnlyOnceLoggedIn() {
        msgReadCount()
        // Before any login, the badge call sends nothing, so the server receives no request within
        // 300 ms.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS))
        logIn("/register", "ann")
        // The login callback triggers both the badge and the background requests.
        LoongBall.userEvent().onLogInCallBack("{}")
        waitFor { config.gameMsgRead != null && config.gameBackground != null }
    }

    @Test
    fun eventTokensReachAnalytics() {
        val util = AnalyticsEventUtil.getInstance().apply { addAdjustGameAppEventList(emptyList()) }
        adjustEvents()
        waitFor {
            // inLogin is called inside the wait, so it is retried until the tokens from
            // adjustEvents have arrived and the login token has been logged.
            util.inLogin()
            ShadowLog.getLogsForTag("AnalyticsEventUtil").last().msg == "onAdjustToken_token: tk_login"
        }
    }

    @Test
    fun crashTextIsClearedOnlyOnceAccepted() {
        KKUtil.saveCrash("boom")
        server.dispatcher = object : Dispatcher() {
            // Answers every request with code 500, so the crash upload is refused.
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody("""{"code":500,"message":"busy"}""")
        }
        historyCrash()
        waitFor { server.requestCount == 1 }
        // Gives the response time to reach the main looper and then runs it, so the check below
        // sees the text after the refusal was handled.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("boom", KKUtil.getCrashInfo())
        // Restores the normal dispatcher. An accepted upload clears the saved text, and the server
        // keeps what it received.
        server.dispatcher = game
        historyCrash()
        waitFor { KKUtil.getCrashInfo() == "" }
        assertEquals("boom", game.lastError)
    }

    @Test
    fun sdkStartRenewsTheSavedToken() {
        logIn("/register", "ann")
        val old = AuthInfo.getToken()
        LoongBall.initvs(app)
        // initvs renews the saved token, and a direct onRefreshToken call renews it once more.
        waitFor { AuthInfo.getToken() != old }
        val renewed = AuthInfo.getToken()
        onRefreshToken()
        waitFor { AuthInfo.getToken() != renewed }
    }

    @Test
    fun expiredTokenLogsOutAndSendsTheUserCentreToLogin() {
        logIn("/register", "ann")
        // Logs ann in on the server without saving, which makes the saved token stale, so the
        // refresh fails.
        logIn("/login", "ann", save = false)
        val page = Robolectric.buildActivity(PresentPackActivity::class.java).setup().get()
        onRefreshToken()
        waitFor { page.isFinishing }
        assertTrue(AuthInfo.isLoginOut())
        // A failed refresh ends the session, and the open page starts AuthActivity and finishes.
        assertEquals(AuthActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
    }
}
