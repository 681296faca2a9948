/*
 * Covers moving between saved accounts in AuthActivity: picking one from the account drop-down,
 * deleting an entry, signing up after a deletion, an expired token, and the first-launch protocol
 * prompt. Before each test, two accounts are registered with the decryptor set, ann and then bob,
 * so bob is the newest and appears first in the drop-down. Most tests turn first launch off so
 * that a switch finishes the activity directly. After each test, the decryptor and the game API
 * URL are cleared from ConfigHolder.
 */
package cn.seldenia.legend.check_in

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import cn.seldenia.legend.R
import cn.seldenia.legend.ServerTest
import cn.seldenia.legend.helpers.GameParamDecrypt
import cn.seldenia.legend.htool.htool_holder.ConfigHolder
import cn.seldenia.legend.htool.htool_model.AuthInfo
import cn.seldenia.legend.htool.htool_model.AuthUser
import cn.seldenia.legend.htool.htool_model.GameApiModel
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelRootView
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TokenAuthTest : ServerTest() {
    @Before
    fun accounts() {
        ConfigHolder.getInstance().setGameParamDecrypt(GameParamDecrypt())
        // Registration order matters: bob, registered last, becomes row 0 of the drop-down, and
        // deleteBob and the index-based clicks depend on that.
        listOf("ann", "bob").forEach { logIn("/register", it) }
    }

    @After
    fun reset() {
        // Both values live in the ConfigHolder instance and would otherwise carry into later
        // tests. protocolIsAskedOnFirstLaunchOnly is the test that sets the API URL.
        ConfigHolder.getInstance().setGameParamDecrypt(null).withGameApiUrl(null)
    }

    /** Opens the login, picks [name] in the account drop-down and taps log in. */
    private fun switchTo(name: String): AuthActivity {
        val act = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        act.findViewById<View>(R.id.mUserList).performClick()
        // The drop-down is a PopupWindow and not part of the activity's view tree, so its list is
        // reached through the application shadow's latest popup.
        val list = shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(R.id.mAccountList)
        // Matches by user name, not position, because row order follows login recency and changes
        // after each switch.
        list.performItemClick(null, (0 until list.count).first { (list.adapter.getItem(it) as AuthUser).user == name }, 0)
        act.findViewById<View>(R.id.btn_login).performClick()
        return act
    }

    @Test
    fun eachSwitchUsesTheAccountsNewestToken() {
        ConfigHolder.getInstance().setFirstLaunched(false)
        // Going back to ann after bob checks that a switch still finds a working token for an
        // account that was left and then chosen again.
        for (name in listOf("ann", "bob", "ann")) {
            val act = switchTo(name)
            waitFor { act.isFinishing }
            assertEquals(name, AuthInfo.getLogInUser()?.user)
        }
    }

    /** Opens the login and deletes the selected account (bob, the newest) in the drop-down. */
    private fun deleteBob(): AuthActivity {
        val act = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        act.findViewById<View>(R.id.mUserList).performClick()
        val list = shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(R.id.mAccountList)
        // getView builds row 0, which is bob, so its delete icon can be clicked. Once bob is gone,
        // the name field falls back to ann.
        list.adapter.getView(0, null, list).findViewById<View>(R.id.iv_delete).performClick()
        assertEquals("ann", act.findViewById<TextView>(R.id.tv_username).text.toString())
        return act
    }

    @Test
    fun deletingAnAccountAboveTheChosenOneKeepsItChosen() {
        ConfigHolder.getInstance().setFirstLaunched(false)
        val act = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        fun popupList(): ListView {
            act.findViewById<View>(R.id.mUserList).performClick()
            return shadowOf(app).latestPopupWindow.contentView.findViewById(R.id.mAccountList)
        }
        // Choosing ann at index 1 first means deleting bob at index 0 moves ann's row up. The
        // chosen account must nevertheless stay ann.
        popupList().performItemClick(null, 1, 0) // ann, below bob
        val list = popupList()
        list.adapter.getView(0, null, list).findViewById<View>(R.id.iv_delete).performClick() // bob
        assertEquals("ann", act.findViewById<TextView>(R.id.tv_username).text.toString())
        act.findViewById<View>(R.id.btn_login).performClick()
        waitFor { act.isFinishing }
        assertEquals("ann", AuthInfo.getLogInUser()?.user)
    }

    @Test
    fun deletedAccountStaysDeletedWhenTheLoginIsLeftByBack() {
        ConfigHolder.getInstance().setFirstLaunched(false)
        val act = deleteBob()
        // Leaving with back must not undo the deletion: a fresh activity lists one account and
        // logs in as ann.
        act.onBackPressed()
        assertTrue(act.isFinishing)
        val again = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        again.findViewById<View>(R.id.mUserList).performClick()
        assertEquals(1, shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(R.id.mAccountList).count)
        again.findViewById<View>(R.id.btn_login).performClick()
        waitFor { again.isFinishing }
        assertEquals("ann", AuthInfo.getLogInUser()?.user)
    }

    @Test
    fun signUpAfterADeletionAddsToTheRemainingAccounts() {
        val act = deleteBob()
        act.findViewById<View>(R.id.rl_other_login).performClick()
        // Each click pushes a new panel onto the ViewPanelRootView, so top() is read again every
        // time to get whichever panel is last.
        fun top(): View = act.findViewById<ViewPanelRootView>(R.id.mRoot).lastViewHolderContentView!!
        top().findViewById<View>(R.id.ll_register).performClick()
        // Ticks the terms checkbox. The account field and both password fields must be filled
        // before cs_login is tapped.
        top().findViewById<View>(R.id.checkbox).performClick()
        mapOf(R.id.mAccountTv to "carl", R.id.ext_pass to "pw", R.id.cs_confirm_pass to "pw")
            .forEach { (id, s) -> top().findViewById<EditText>(id).setText(s) }
        top().findViewById<View>(R.id.cs_login).performClick()
        waitFor { act.isFinishing }
        // The new account carl joins ann, and the deleted bob does not come back.
        assertEquals(setOf("carl", "ann"), AuthInfo.getAccountList()!!.map { it.user }.toSet())
    }

    @Test
    fun expiredTokenLeadsToTheFullLogin() {
        ConfigHolder.getInstance().setFirstLaunched(false)
        // Logs ann in on the server without saving the result, so the token stored for ann is no
        // longer the newest. The switch then has to fall back to the full login, with its mobile
        // button, instead of finishing.
        logIn("/login", "ann", save = false)
        val act = switchTo("ann")
        waitFor { act.findViewById<View>(R.id.btn_mobile) != null }
        assertFalse(act.isFinishing)
    }

    @Test
    fun protocolIsAskedOnFirstLaunchOnly() {
        "/api".post().asyncObj(null, ModulesClazz(GameApiModel::class.java)) {
            success { ConfigHolder.getInstance().withGameApiUrl(it) }
        }
        waitFor { ConfigHolder.getInstance().gameApiUrl != null }
        var act = switchTo("bob")
        // The first agree swaps to the second layout without finishing. Only btn_agree on the
        // second layout completes the switch.
        act.findViewById<View>(R.id.btn_nu_agree).performClick()
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.mSecondLayout).visibility)
        assertEquals(View.GONE, act.findViewById<View>(R.id.mFirstLayout).visibility)
        assertFalse(act.isFinishing)
        act.findViewById<View>(R.id.btn_agree).performClick()
        assertTrue(act.isFinishing)
        act = switchTo("bob")
        // On the second switch no agree button is created and the activity finishes at once.
        assertNull(act.findViewById<View>(R.id.btn_agree))
        assertTrue(act.isFinishing)
    }
}
