/*
 * Tests the user centre in PresentPackActivity as a game would open it: `open` logs "ann" in
 * through the given path and calls `enterUserCenter` from a plain activity. It then builds
 * PresentPackActivity from the intent that call started. Helpers act on the top page, the last
 * child of the activity's single container fragment, and each tap idles the looper. `save` taps
 * the save button and waits for the expected toast. Successful account or password changes log
 * out, finish the activity and start AuthActivity, which `saveToLogin` checks.
 */
package cn.seldenia.legend.ritual_pack.profile

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.seldenia.legend.R
import cn.seldenia.legend.ServerTest
import cn.seldenia.legend.check_in.AuthActivity
import cn.seldenia.legend.check_in.proxy.AuthExit
import cn.seldenia.legend.helpers.GameParamDecrypt
import cn.seldenia.legend.htool.htool_holder.ConfigHolder
import cn.seldenia.legend.htool.htool_model.AuthInfo
import cn.seldenia.legend.htool.htool_model.AuthUser
import cn.seldenia.legend.loong_ball.LoongBall
import cn.seldenia.legend.ritual_pack.PresentPackActivity
import cn.seldenia.legend.ritual_pack.sub_page.profile.UserCenterFragment
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The user centre against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : ServerTest() {
    private lateinit var act: PresentPackActivity

    @Before
    fun setUp() {
        ConfigHolder.getInstance().setGameParamDecrypt(GameParamDecrypt())
    }

    @After
    fun reset() {
        ConfigHolder.getInstance().setGameParamDecrypt(null)
    }

    /** Logs "ann" in (/register: password "pw"; /tourist: none) and opens the user centre. */
    private fun open(path: String) {
        var user: AuthUser? = null
        path.post().addParam("user", "ann").addParam("pass", "pw")
            .asyncObj(null, ModulesClazz(AuthUser::class.java)) { success { user = it } }
        waitFor { user != null }
        // The user is saved before entering the user centre, which reads the login state.
        AuthInfo.saveLogInUser(user!!)
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        LoongBall.userEvent().enterUserCenter(game)
        // The intent recorded by the plain activity's shadow is reused, so the extras the user
        // centre sets are kept.
        act = Robolectric.buildActivity(PresentPackActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Sub-pages are pushed as children of the container fragment, so the last child is the one on
     * screen.
     */
    private fun top() = act.supportFragmentManager.fragments.single().childFragmentManager.fragments.last()
    private fun <T : View> v(id: Int): T = top().requireView().findViewById(id)
    private fun tap(id: Int) = v<View>(id).performClick().also { idle() }
    private fun type(id: Int, s: String) = v<EditText>(id).setText(s)
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()
    /**
     * Compares with the resource string, so the check holds in any language.
     */
    private fun text(id: Int, s: Int) = waitFor { v<TextView>(id).text.toString() == app.getString(s) }
    /**
     * The same toast can still be the latest from an earlier step, so each expected message must
     * differ from the one before it.
     */
    private fun save(toast: String) = tap(R.id.keep).also { waitFor { toast() == toast } }
    private fun save(toast: Int) = save(app.getString(toast))

    /** A successful change logs the user out to the login. */
    private fun saveToLogin(): Intent {
        save(R.string.loong_m_log_in_again)
        assertTrue(AuthInfo.isLoginOut() && act.isFinishing)
        // The returned intent lets a test go on into the login page.
        return shadowOf(act).nextStartedActivity.also { assertEquals(AuthActivity::class.java.name, it.component?.className) }
    }

    @Test
    fun userCentreStartsEachEntryAndLogsOut() {
        open("/register")
        assertEquals("ann", v<TextView>(R.id.mNick).text)
        for ((id, page) in listOf(R.id.mAccountSetting to "AccountSetting", R.id.mPasswordSetting to "PasswordSetting",
                R.id.mCharge to "Charge")) {
            tap(id)
            // Each entry opens a fragment whose class name is the label plus "Fragment", and the
            // back button returns to the centre.
            assertEquals(page + "Fragment", top().javaClass.simpleName)
            tap(R.id.mNavBack)
        }
        var exits = 0
        // The exit hook is cleared right after the tap, so the counting object does not outlive
        // this test.
        LoongBall.userEvent().userLoginExit = object : AuthExit { override fun onLoginExit() { exits++ } }
        tap(R.id.mLogout)
        LoongBall.userEvent().userLoginExit = null
        assertTrue(AuthInfo.isLoginOut() && act.isFinishing)
        // Logout calls the hook exactly once.
        assertEquals(1, exits)
    }

    @Test
    fun accountSettingChecksFieldsAndSaves() {
        open("/register")
        tap(R.id.mAccountSetting)
        waitFor { v<TextView>(R.id.mAccountPri).text == "ann" }
        // Each save with a field still empty shows the prompt for that field: first the new
        // account, then the password.
        save(R.string.loong_account_setting_input_account_new)
        type(R.id.account_setting_input_account_new, "bob")
        save(R.string.loong_account_setting_input_pass_word)
        type(R.id.account_setting_pass_word, "pw")
        save(R.string.loong_account_setting_succeed)
        // A successful change returns to the user centre instead of logging out.
        assertTrue(top() is UserCenterFragment)
    }

    @Test
    fun guestIsSentFromAccountSettingToSetAPassword() {
        // The "/tourist" path logs in a guest without a password.
        open("/tourist")
        tap(R.id.mAccountSetting)
        // Looked up on the whole activity, not on the top page, and waited for because it appears
        // asynchronously.
        waitFor { act.findViewById<View>(R.id.mSetPw) != null }
        act.findViewById<View>(R.id.mSetPw).performClick()
        text(R.id.mTitle, R.string.loong_pw_set)
        // A guest has no old password, so the set-password form hides that field.
        assertEquals(View.GONE, v<View>(R.id.mPrimaryPw).visibility)
        save(R.string.loong_pwd_setting_input_pwd)
        type(R.id.mNewPw, "new")
        type(R.id.mConfirmPw, "new")
        val login = Robolectric.buildActivity(AuthActivity::class.java, saveToLogin()).setup().get()
        // The login page is filled in with the guest's account name "Guest1".
        assertEquals("Guest1", login.findViewById<EditText>(R.id.ext_account).text.toString())
        login.findViewById<EditText>(R.id.ext_pass).setText("new")
        login.findViewById<View>(R.id.checkbox).performClick()
        login.findViewById<View>(R.id.btn_login).performClick()
        waitFor { login.isFinishing }
        // Logging in with the new password succeeds for the same account.
        assertEquals("Guest1", AuthInfo.getLogInUser()?.user)
    }

    @Test
    fun resetNeedsTheRightOldPassword() {
        open("/register")
        tap(R.id.mPasswordSetting)
        text(R.id.mTitle, R.string.loong_pw_reset)
        type(R.id.mNewPw, "new")
        // With the new password typed, the empty old password is refused first.
        save(R.string.loong_pwd_setting_input_pri_pwd)
        type(R.id.mPrimaryPw, "bad")
        type(R.id.mConfirmPw, "other")
        // A confirmation that differs from the new password gives this message before anything is
        // sent.
        save(R.string.loong_pwd_setting_pri_eq_new)
        type(R.id.mConfirmPw, "new")
        // This message comes from the server, so the local checks have passed.
        save("Wrong old password")
        type(R.id.mPrimaryPw, "pw")
        // With the right old password the change succeeds and leads to the login page.
        saveToLogin()
    }
}
