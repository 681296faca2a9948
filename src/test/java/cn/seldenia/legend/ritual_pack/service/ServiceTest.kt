/*
 * Drives the service centre under Robolectric: a bare activity asks LoongBall to enter it, the
 * started intent is replayed into PresentPackActivity, and ServiceV2Fragment's rows are read and
 * clicked. The pages, page and rows getters walk the fragment tree again on each access, so they
 * see fragments a click added, but they need act, which only open() sets. Logged out, the list
 * holds rows 2 to 5. A registered user with a ticket also gets row 1, whose message marker is
 * followed through the ticket list and the chat. Teardown resets the shared ConfigHolder and login
 * between tests.
 */
package cn.seldenia.legend.ritual_pack.service

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.seldenia.legend.R
import cn.seldenia.legend.ServerTest
import cn.seldenia.legend.helpers.GameParamDecrypt
import cn.seldenia.legend.htool.htool_holder.ConfigHolder
import cn.seldenia.legend.htool.htool_model.AuthInfo
import cn.seldenia.legend.htool.htool_model.AuthUser
import cn.seldenia.legend.loong_ball.LoongBall
import cn.seldenia.legend.ritual_pack.PresentPackActivity
import cn.seldenia.legend.ritual_pack.sub_page.service.*
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.issue.IssueFragment
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.OnLineChatFragment
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.my_issue_history.bean.MyHistoryBean
import com.blankj.utilcode.util.ClipboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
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
import org.robolectric.shadows.ShadowToast

/**
 * Covers the unchecked casts of the list adapters to BaseQuickAdapter with a concrete item type.
 */
@Suppress("UNCHECKED_CAST")
@RunWith(RobolectricTestRunner::class)
class ServiceTest : ServerTest() {
    private lateinit var act: PresentPackActivity
    /**
     * single() throws unless PresentPackActivity holds exactly one top fragment; the service pages
     * are that fragment's children.
     */
    private val pages get() = act.supportFragmentManager.fragments.single().childFragmentManager.fragments
    private val page get() = pages.first { it is ServiceV2Fragment } as ServiceV2Fragment
    /**
     * Reads the adapter behind mRecyclerView on every access, so rows.data is the list currently
     * shown.
     */
    private val rows get() = page.requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter
            as BaseQuickAdapter<GiftFloatServiceItemList, *>

    @Before
    fun setUp() {
        // ConfigHolder is a process-wide singleton, so the decrypter set here stays for every
        // later request until tearDown clears it.
        ConfigHolder.getInstance().setGameParamDecrypt(GameParamDecrypt())
    }

    @After
    fun tearDown() {
        ConfigHolder.getInstance().setGameParamDecrypt(null)
        // The ticket test saves a logged-in user, which would otherwise carry into the next test.
        AuthInfo.exitLogin()
    }

    /** Opens the service centre as the game does; returns the row ids. */
    private fun open(): List<String?> {
        // The bare activity plays the game; whatever enterServiceCenter starts on it is read back
        // with nextStartedActivity and built as a real PresentPackActivity.
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        LoongBall.userEvent().enterServiceCenter(game)
        act = Robolectric.buildActivity(PresentPackActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        // The rows arrive after loading, so the ids are read only once the adapter holds data.
        waitFor { rows.data.isNotEmpty() }
        return rows.data.map { it.id }
    }

    private fun tap(id: String) {
        // Calls the fragment's click handler directly; an id with no row gives position -1 from
        // indexOfFirst.
        page.onItemClick(rows, page.requireView(), rows.data.indexOfFirst { it.id == id })
        // Runs work the click posted to the main looper, such as toasts, popups and fragment
        // transactions, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun loggedOutRowsCopyOrOpenTheFaq() {
        assertEquals(listOf("2", "3", "4", "5"), open())
        tap("4")
        // Row 4 copies its text to the clipboard and confirms with a Copied toast.
        assertEquals("Group ID 80080080", ClipboardUtils.getText().toString())
        assertEquals("Copied", (ShadowToast.getLatestToast().view as TextView).text)
        tap("3")
        assertEquals("https://www.example.com/community", ClipboardUtils.getText().toString())
        // The copy popup adds itself to the content view, so the newest child is the one row 3
        // opened.
        val pop = act.findViewById<ViewGroup>(android.R.id.content).run { getChildAt(childCount - 1) as ServiceCopyPop }
        assertEquals("Community", pop.findViewById<TextView>(R.id.mTitle).text)
        pop.findViewById<View>(R.id.mConfirm).performClick()
        // Confirming the popup opens the copied link with an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(act).nextStartedActivity.action)
        tap("2")
        assertTrue(pages.single { it is IssueFragment }.isVisible)
    }

    @Test
    fun ticketRowListsTicketsOpensTheChatAndItsMarkerClearsOnReturn() {
        // Registers a fresh user through /register; the success callback fills user, and waitFor
        // holds until it has.
        var user: AuthUser? = null
        "/register".post().addParam("user", "ann").addParam("pass", "pw")
            .asyncObj(ModulesClazz(AuthUser::class.java)) { success { user = it } }
        waitFor { user != null }
        AuthInfo.saveLogInUser(user!!)
        // game is the inherited member, not the local inside open(); the ticket is filed for the
        // new user before the list loads.
        game.addTicket(user!!.userid!!, "Lost my sword")
        assertEquals(listOf("1", "2", "3", "4", "5"), open())
        // Compared with the logged-out run, the saved login adds row 1, and the pending ticket
        // sets its message marker.
        assertTrue(rows.data[0].isOnMessage)
        tap("1")
        val history = pages.single { it is MyHistoryFragment } as MyHistoryFragment
        val tickets = history.requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter
                as BaseQuickAdapter<MyHistoryBean, *>
        // The ticket list loads on its own, so the test waits for it before reading.
        waitFor { tickets.data.isNotEmpty() }
        assertEquals("Lost my sword", tickets.data.single().title)
        // Opening the first ticket pushes OnLineChatFragment.
        history.onItemClick(tickets, history.requireView(), 0)
        shadowOf(Looper.getMainLooper()).idle()
        (pages.single { it is OnLineChatFragment } as OnLineChatFragment).pop()
        // Popping the chat and then the history returns to the service page; the idle lets the
        // marker refresh before the last check.
        history.pop()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(rows.data[0].isOnMessage)
    }
}
