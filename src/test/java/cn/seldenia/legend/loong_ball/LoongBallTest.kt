/*
 * Starts the SDK through LoongBall.init and initvs. Checks that configuration completes, that the
 * entry points exist, and that a later request carries the configured language header and log
 * level. The after step resets interceptors, layout and message ids and the decryptor, so later
 * tests get a default configurator.
 */
package cn.seldenia.legend.loong_ball

import cn.seldenia.legend.ServerTest
import cn.seldenia.legend.check_in.proxy.AuthProxy
import cn.seldenia.legend.htool.htool_model.AuthInfo
import cn.seldenia.legend.htool.htool_model.AuthUser
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import okhttp3.logging.HttpLoggingInterceptor
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoongBallTest : ServerTest() {
    @After
    fun resetConfig() {
        LoongBall.configurator.withInterceptors().withLoadingLayoutId(0).withRequestWaitingMsgId(0).setGameParamDecrypt(null)
    }

    @Test
    fun startReachesTheSdkAndSendsItsHeaders() {
        LoongBall.init()
        LoongBall.initvs(app)
        assertTrue(LoongBall.configurator.isConfigured)
        // userEvent hands out the single AuthProxy instance.
        assertSame(AuthProxy.instance, LoongBall.userEvent())
        assertNotNull(LoongBall.onPaying())
        assertNotNull(LoongBall.onGameRole())
        assertNotNull(LoongBall.updateEvent())
        AuthInfo.saveLogInUser(AuthUser(userid = "7"))
        // loginUserInfo reads back the user just saved through AuthInfo.
        assertEquals("7", LoongBall.userEvent().loginUserInfo()?.userid)

        var done = false
        "/api".post().asyncJsonString { successRaw { done = true } }
        waitFor { done }
        // The first request the server records is this /api call, and it carries en-US as its
        // Accept-Language.
        assertEquals("en-US", server.takeRequest().getHeader("Accept-Language"))
        // The app is not debuggable: no body, with its tokens, is written to the log.
        assertEquals(HttpLoggingInterceptor.Level.NONE,
            LoongBall.configurator.interceptors.filterIsInstance<HttpLoggingInterceptor>().single().level)
    }
}
