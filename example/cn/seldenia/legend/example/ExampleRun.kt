/*
 * Drives a full guest login under Robolectric. It starts GameServer with the app's game id and
 * key, points the SDK's API host at it, builds the game activity, then builds the login activity
 * from the intent the game started. It taps the agreement, guest and confirm buttons and pumps the
 * main looper until loginJson is set or ten seconds pass. It then prints what the screen shows,
 * and the finally block shuts the server down whatever happens.
 */
package cn.seldenia.legend.example

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.seldenia.legend.R
import cn.seldenia.legend.check_in.AuthActivity
import cn.seldenia.legend.htool.htool_holder.ConfigHolder

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import stubs.server.GameServer

/**
 * Runs the example game against the stand-in game server and logs in as a guest, tapping what a
 * player would tap. Not a test of the suite (run it with -Dtest=ExampleRun).
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun guestLogin() {
        val app = RuntimeEnvironment.getApplication()
        val (server, _) = GameServer.start(app.getString(R.string.loong_game_id), app.getString(R.string.loong_game_key))
        ConfigHolder.getInstance().withApiHost("http://127.0.0.1:${server.port}")
        try {
            val game = Robolectric.buildActivity(ExampleGameActivity::class.java).setup().get()
            // The login activity is built from the intent that the game activity started in its
            // onCreate, so it gets that intent's extras.
            val login = Robolectric.buildActivity(AuthActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
            println("player: opens the game, the login screen shows")

            login.findViewById<View>(R.id.checkbox).performClick()
            login.findViewById<View>(R.id.btn_guest).performClick()
            idle()
            println("player: ticks the agreement and taps the guest button")
            login.findViewById<View>(R.id.btn_dialog_s).performClick()
            println("player: taps \"play as guest\"")

            val end = System.currentTimeMillis() + 10_000
            // Polls for at most ten seconds. Each round runs the queued main-thread work, then
            // sleeps 20 ms so background threads can answer.
            while (game.loginJson == null && System.currentTimeMillis() < end) idle()
            println("login screen closed: ${login.isFinishing}")
            val content = game.findViewById<ViewGroup>(android.R.id.content)
            val shown = (0 until content.childCount).map { content.getChildAt(it) }
            println("floating ball shown: ${game.findViewById<View>(R.id.loong_xf_ball_text) != null}")
            shown.filterIsInstance<TextView>().forEach { println("banner: ${it.text}") }
        } finally {
            server.shutdown()
        }
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
