/*
 * Drives DataRepository directly, with a callback that plays the chat screen: it replaces,
 * prepends or appends messages in `shown` and applies read state to them. `setUp` opens a ticket
 * for "ann", and `repo` builds a repository bound to that work id with a fragment already added to
 * a running activity. The tests cover the local cache kept by `onDestroy`, the history load
 * followed by polling, and pull-to-refresh paging. `until` advances the looper clock while
 * waiting, because polling is scheduled on it.
 */
package cn.seldenia.legend.ritual_pack.chat

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import cn.seldenia.legend.ServerTest
import cn.seldenia.legend.helpers.GameParamDecrypt
import cn.seldenia.legend.htool.htool_holder.ConfigHolder
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.bean.ChatListBean
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.bean.*
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.util.*
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import java.time.Duration
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataRepositoryTest : ServerTest() {
    private lateinit var work: String
    private val shown = mutableListOf<OnLineMsgBean>()
    /**
     * The `!!` assumes every shown item carries a chat model, which holds for the chat messages
     * these tests produce.
     */
    private val chats get() = shown.map { it.mChatModel!! }

    private val cb = object : DataRepositoryCallback {
        override fun getLastChat() = chats.lastOrNull()
        override fun getFirstChat() = chats.firstOrNull()
        override fun chatList(ls: List<OnLineMsgBean>) { shown.clear(); shown += ls }
        // Earlier messages are inserted at the front, which keeps `shown` in chronological order
        // after a refresh.
        override fun chatFormer(ls: List<OnLineMsgBean>) { shown.addAll(0, ls) }
        override fun chatListLooper(ls: List<OnLineMsgBean>) { shown += ls }
        // Only the user's own messages that are still unread are offered for read-state updates.
        override fun getChatListUnRead() = chats.filter { it.isOnUserId && it.isUnRead }
        override fun refreshReadList(map: Map<String, String>) =
            chats.forEach { c -> map[c.chatId]?.let { c.read = "1"; c.readContent = it } }
    }

    @Before
    fun setUp() {
        ConfigHolder.getInstance().setGameParamDecrypt(GameParamDecrypt())
        work = game.addTicket(logIn("/register", "ann").userid!!, "Lost my sword")
    }

    @After
    fun noParams() {
        ConfigHolder.getInstance().setGameParamDecrypt(null)
    }

    private fun repo(id: String = work) = DataRepository().apply {
        val f = Fragment()
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(f, null).commitNow()
        withFragment(f)
        setWorkId(id)
        setRepositoryCallback(cb)
    }

    /** Like waitFor, but the clock runs (polling waits the server's interval). */
    private fun until(done: () -> Boolean) =
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); done() }

    @Test
    fun savedOnDestroyComesBackForTheSameWorkId() {
        // `onDestroy` stores the given list under the current work id.
        repo().onDestroy(mutableListOf(OnLineMsgBean(ChatListBean("7", content = "hi", isOnUserId = true))))
        // The request count is taken here, so the last assertion proves the cache reads made no
        // network call.
        val asked = server.requestCount
        var got: List<OnLineMsgBean>? = null
        repo().getCacheFromLocal { got = it }
        assertEquals("7", got!!.single().mChatModel!!.chatId)
        // A different work id finds nothing, so the cache is keyed by work id.
        repo("other").getCacheFromLocal { got = it }
        assertTrue(got!!.isEmpty())
        assertEquals(asked, server.requestCount)
    }

    @Test
    fun historyThenPollingBringsMessagesAndReadState() {
        var sent = false
        "/serviceWorkOrderChatAdd".post().addParam("work_id", work).addParam("content", "Hi")
            .asyncJsonString { successRaw { sent = true } }
        waitFor { sent }
        val repo = repo()
        repo.getHistoryFromService(false)
        // The server answers the sent "Hi" with an automatic reply, so two messages plus the
        // ticket info are expected.
        until { shown.size == 2 && repo.info != null }
        assertEquals(listOf("Hi", "We received: Hi"), chats.map { it.content })
        assertTrue(chats[0].isUnRead)
        // The ticket counts as not waiting once the reply has come.
        assertFalse(repo.info!!.onWaiting())
        game.agentSays(work, "Found it", "2")
        until { shown.size == 3 }
        // The agent's new message comes with read state for "Hi", which `refreshReadList` sets to
        // "Read".
        assertEquals("Read", chats[0].readContent)
        // The third item is a ServiceMoreMsgBean, not a plain chat row.
        assertEquals(ServiceMoreMsgBean.onItemType(), shown[2].itemType)
        repo.onDestroy(shown)
    }

    @Test
    fun pullToRefreshBringsEarlierMessages() {
        repeat(21) { game.agentSays(work, "m$it") }
        val repo = repo()
        repo.getHistoryFromService(false)
        // The first history page stops at 20 of the 21 messages.
        until { shown.size == 20 }
        repo.getHistoryFromService(true)
        until { shown.size == 21 }
        // The remaining oldest message was prepended, so all 21 are in order.
        assertEquals((0..20).map { "m$it" }, chats.map { it.content })
        repo.onDestroy(shown)
    }
}
