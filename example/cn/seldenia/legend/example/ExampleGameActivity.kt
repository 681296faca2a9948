/*
 * Plays the game's side of the SDK. onCreate starts the SDK and registers a login listener. Once a
 * user logs in, the listener keeps the user JSON in loginJson and makes a tap on the floating ball
 * open the user centre.
 */
package cn.seldenia.legend.example

import android.app.Activity
import android.os.Bundle

import cn.seldenia.legend.check_in.proxy.AuthCallback
import cn.seldenia.legend.loong_ball.LoongBall

/**
 * How a game uses the SDK: start it, open the login, and show the floating ball once the player
 * is logged in.
 */
class ExampleGameActivity : Activity() {
    /** The user JSON the SDK handed over at login (null until then). */
    var loginJson: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoongBall.init()
        LoongBall.initvs(this)

        LoongBall.userEvent().onLogin(this, object : AuthCallback {
            override fun onLoginSuccess(userInfoJson: String) {
                println("game: login callback -> $userInfoJson")
                // ExampleRun polls this field to learn that the login finished.
                loginJson = userInfoJson
                // A tap on the ball opens the user centre.
                LoongBall.floatClick(this@ExampleGameActivity, "userCenter")
            }
        })
    }
}
