/*
 * Runs the TikTok login against the local server. UserInfoQuery's host is pointed at the server,
 * and the login is started through TiktokManager and completed by launching TiktokCallbackActivity
 * with a redirect URI that carries a server-issued code. One test passes the resulting AuthData
 * into the SDK login and checks the stored user. The other checks that logOut empties the cached
 * token and that the server then refuses it.
 */
package cn.seldenia.legend.auxiliary.third_auth.tiktok

import android.app.Activity
import android.content.Intent
import android.net.Uri
import cn.seldenia.legend.ServerTest
import cn.seldenia.legend.auxiliary.third_auth.tiktok.model.AccessTokenResponse
import cn.seldenia.legend.auxiliary.third_auth.tiktok.model.UserInfoQuery
import cn.seldenia.legend.auxiliary.third_auth.tiktok.uitl.TiktokACache
import cn.seldenia.legend.check_in.view_panel.thirdAuthLogin
import cn.seldenia.legend.htool.helpers.otherlogin.AuthData
import cn.seldenia.legend.htool.htool_model.AuthInfo
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TiktokLoginTest : ServerTest() {
    /**
     * This is a getter, so each read builds and starts a new Activity.
     */
    private val login get() = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Also a getter, so the cache is read afresh on every access.
     */
    private val saved get() = TiktokACache.getInstance().getAsString("accessTokenSaveKey")

    @Before
    fun pointTiktok() {
        UserInfoQuery.apiHost = "http://127.0.0.1:${server.port}"
    }

    /** Logs [activity] in as TikTok user Ann through the redirect; [then] gets the AuthData. */
    private fun tiktokLogIn(activity: Activity, then: (AuthData) -> Unit) {
        TiktokManager.getInstance().logIn(activity, object : TiktokManager.TiktokLoginCallBack {
            override fun onAccessToken(authData: AuthData) = then(authData)
        })
        // The code is issued by the test server for this user.
        val uri = "game365ego://cn.seldenia.legend/callback/?code=${game.tiktokCode("Ann")}&scopes=user.info.basic"
        Robolectric.buildActivity(TiktokCallbackActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup()
    }

    @Test
    fun redirectLogsTheTiktokUserIn() {
        val activity = login
        var data: AuthData? = null
        // The AuthData is captured for the assertion and passed straight on to thirdAuthLogin, so
        // the SDK login runs with it.
        tiktokLogIn(activity) { data = it; thirdAuthLogin(activity, it) }
        waitFor { AuthInfo.getLogInUser() != null }
        assertEquals(AuthData("TikTok", "open-1", null, "Ann", 4, null), data)
        assertEquals("TikTok", AuthInfo.getLogInUser()?.mLogInType)
        assertEquals("Ann", AuthInfo.getLogInUser()?.user)
        // The login activity must finish once the user is stored.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun logOutRevokesAndClearsTheToken() {
        var data: AuthData? = null
        tiktokLogIn(login) { data = it }
        waitFor { data != null }
        // The token is parsed before logOut, because afterwards the cache is empty.
        val token = Gson().fromJson(saved, AccessTokenResponse::class.java)
        TiktokManager.getInstance().logOut()
        waitFor { saved.isEmpty() }
        var err: String? = null
        // Any error counts; its text is not checked.
        UserInfoQuery.getUserInfo("Bearer ${token.accessToken}") { _, e -> err = e }
        // Passes only if the revoked token gets an error; a success would leave err null and time
        // out.
        waitFor { err != null }
    }
}
