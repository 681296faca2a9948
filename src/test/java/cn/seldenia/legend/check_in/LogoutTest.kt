/*
 * Checks the two logout paths on the user-event object. Both leave the session logged out, but
 * only userClear with its flag set calls the game's AuthExit callback. Each test must call logIn
 * first, which saves a logged-in user and installs a counting AuthExit, and only then log out and
 * assert.
 */
package cn.seldenia.legend.check_in

import android.app.Activity
import cn.seldenia.legend.ServerTest
import cn.seldenia.legend.check_in.proxy.AuthExit
import cn.seldenia.legend.htool.htool_model.AuthInfo
import cn.seldenia.legend.htool.htool_model.AuthUser
import cn.seldenia.legend.loong_ball.LoongBall
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogoutTest : ServerTest() {
    /**
     * Counts onLoginExit calls on the callback that logIn installs; 0 means the game was never
     * told of the logout.
     */
    private var exits = 0
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun logIn() {
        AuthInfo.saveLogInUser(AuthUser(userid = "9", user = "ann", mLogInType = "google"))
        LoongBall.userEvent().userLoginExit = object : AuthExit {
            override fun onLoginExit() { exits++ }
        }
    }

    @Test
    fun userClearLogsOutAndTellsTheGame() {
        logIn()
        LoongBall.userEvent().userClear(activity, true)
        assertTrue(LoongBall.userEvent().isLogOut())
        assertEquals(1, exits)
        // Logging out keeps the account saved: user 9 is still entry 0 of the account list.
        assertEquals("9", AuthInfo.getAccountList()!![0].userid)
    }

    @Test
    fun onExitLoginDoesNotTellTheGame() {
        logIn()
        LoongBall.userEvent().onExitLogin(activity)
        assertTrue(LoongBall.userEvent().isLogOut())
        assertEquals(0, exits)
    }
}
