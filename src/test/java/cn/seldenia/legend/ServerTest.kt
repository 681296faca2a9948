/*
 * Before each test it initialises MMKV, starts GameServer with the game id and key from resources,
 * and points ConfigHolder's API host at the server's port. After each test the server is shut
 * down. logIn posts to a login path and waits for the answer. waitFor drives the Robolectric main
 * looper, because network answers are delivered there.
 */
package cn.seldenia.legend

import android.os.Looper
import cn.seldenia.legend.htool.htool_holder.ConfigHolder
import cn.seldenia.legend.htool.htool_model.AuthInfo
import cn.seldenia.legend.htool.htool_model.AuthUser
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.tencent.mmkv.MMKV
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.GameServer

/** Base of the tests that talk to the stand-in game server on 127.0.0.1. */
abstract class ServerTest {
    protected lateinit var server: MockWebServer
    protected lateinit var game: GameServer
    protected val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        MMKV.initialize(app)
        val (s, g) = GameServer.start(app.getString(R.string.loong_game_id), app.getString(R.string.loong_game_key))
        server = s
        game = g
        // This must run before any RequestBuilder is created, since builders read apiHost when
        // constructed.
        ConfigHolder.getInstance().withApiHost("http://127.0.0.1:${server.port}")
    }

    @After
    fun stopServer() {
        server.shutdown()
    }

    /** Logs [name] in on the server; the user is stored as logged in when [save]. */
    protected fun logIn(path: String, name: String, save: Boolean = true): AuthUser {
        var user: AuthUser? = null
        path.post().addParam("user", name).addParam("pass", "pw")
            .asyncObj(null, ModulesClazz(AuthUser::class.java)) { success { user = it } }
        waitFor { user != null }
        // user is non-null here because waitFor has just asserted it.
        if (save) AuthInfo.saveLogInUser(user!!)
        return user!!
    }

    /** Runs the main looper until [done] holds (requests answer on a background thread). */
    protected fun waitFor(done: () -> Boolean) {
        // The deadline is five seconds; the final assertTrue fails the test if done() still does
        // not hold.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            // idle() runs the posted deliver() blocks, and the short sleep gives OkHttp's thread
            // time to answer.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out", done())
    }
}
