/*
 * Each test registers users directly on the server when needed. It then opens the login the way
 * the game does: onLogin from a plain Activity, then starting the Activity that call launched. It
 * drives the top panel by typing and tapping view ids. assertLoggedIn waits until the game
 * callback has user JSON and the login is finishing, then compares nick and uid with what AuthInfo
 * stored.
 */
package cn.seldenia.legend.check_in

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.seldenia.legend.R
import cn.seldenia.legend.ServerTest
import cn.seldenia.legend.check_in.proxy.AuthCallback
import cn.seldenia.legend.htool.htool_model.AuthInfo
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelRootView
import cn.seldenia.legend.loong_ball.LoongBall
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The login flows from AuthActivity, as the game opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : ServerTest() {
    /**
     * Set by the game callback; it stays null until a login succeeds.
     */
    private var json: String? = null
    private lateinit var login: AuthActivity

    private fun open() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        LoongBall.userEvent().onLogin(game, object : AuthCallback {
            override fun onLoginSuccess(userInfoJson: String) { json = userInfoJson }
        })
        // nextStartedActivity is the intent onLogin started, so AuthActivity gets the same extras
        // the game would pass.
        login = Robolectric.buildActivity(AuthActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
    }

    private fun register(user: String, pass: String) {
        val body = """{"user":"$user","pass":"$pass","verify":"$pass"}""".toRequestBody()
        // Calls /register directly with its own synchronous client, outside the SDK, so the
        // account exists before the UI opens.
        OkHttpClient().newCall(Request.Builder().url(server.url("/register")).post(body).build()).execute().close()
    }

    /** The top panel of the login activity. */
    private fun top(): View = login.findViewById<ViewPanelRootView>(R.id.mRoot).lastViewHolderContentView!!
    /**
     * Views are looked up in the current top panel each time, so after a panel switch the same id
     * resolves in the new panel.
     */
    private fun type(id: Int, s: String) = top().findViewById<EditText>(id).setText(s)
    private fun tap(id: Int) = top().findViewById<View>(id).performClick()
    /**
     * A custom toast view is read first; plain text toasts fall back to getTextOfLatestToast.
     */
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()
        ?: ShadowToast.getTextOfLatestToast()

    /** The game gets the user, the user is stored and the login closes. */
    private fun assertLoggedIn(nick: String) {
        waitFor { json != null && login.isFinishing }
        val user = JSONObject(json!!)
        assertEquals(nick, user.getString("nick"))
        // uid must match the id AuthInfo stored, which ties the callback to the saved user.
        assertEquals(AuthInfo.getUserid(), user.getString("uid"))
    }

    @Test
    fun accountLogin() {
        register("amy", "pw1")
        open()
        type(R.id.ext_account, "amy")
        type(R.id.ext_pass, "pw1")
        // Ticked before logging in, as in the sign-up flow, where an unticked box only produces a
        // tip toast.
        tap(R.id.checkbox)
        tap(R.id.btn_login)
        assertLoggedIn("amy")
    }

    @Test
    fun wrongPasswordShowsServerMessage() {
        register("amy", "pw1")
        open()
        type(R.id.ext_account, "amy")
        type(R.id.ext_pass, "nope")
        tap(R.id.checkbox)
        tap(R.id.btn_login)
        // The expected text is a literal, not a resource string, because it comes from the
        // server's answer.
        waitFor { toast() == "Wrong account or password" }
        // The login stays open for another attempt.
        assertFalse(login.isFinishing)
    }

    @Test
    fun signUpChecksThenLogsIn() {
        open()
        // Switches the panel to sign-up; later ids resolve there.
        tap(R.id.ll_register)
        tap(R.id.cs_login)
        // Checks run in order: agreement box, then empty fields, then mismatched passwords. Each
        // failure shows its toast at once, without waitFor.
        assertEquals(app.getString(R.string.loong_tip), toast())
        tap(R.id.checkbox)
        tap(R.id.cs_login)
        assertEquals(app.getString(R.string.loong_str_name_or_password_not_null_hint), toast())
        type(R.id.mAccountTv, "bob")
        type(R.id.ext_pass, "pw2")
        type(R.id.cs_confirm_pass, "pw3")
        tap(R.id.cs_login)
        assertEquals(app.getString(R.string.loong_str_password_unequal_hint), toast())
        type(R.id.cs_confirm_pass, "pw2")
        // Only now does a request go out, so assertLoggedIn has to wait.
        tap(R.id.cs_login)
        assertLoggedIn("bob")
    }

    @Test
    fun guestLogin() {
        open()
        tap(R.id.btn_guest)
        // Picks the guest option, then confirms in the dialog. The expected nick is the server's
        // first guest name.
        tap(R.id.main_july_mobile_reg_rb)
        tap(R.id.btn_dialog_s)
        assertLoggedIn("Guest1")
    }
}
