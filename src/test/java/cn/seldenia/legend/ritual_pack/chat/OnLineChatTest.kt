/*
 * Runs OnLineChatFragment as the ticket history opens it, over a root page on a KBaseActivity,
 * against the server from ServerTest. Tests check the history, the ticket header and queue line,
 * sending, messages arriving by polling, related questions and that polling stops. `shows` polls
 * while moving the looper clock forward 200 ms per round, because the chat's polling is scheduled
 * on that clock. `noParams` destroys the activity so no polling outlives the test, and
 * `chatRequests` reads the server's request log to check that.
 */
package cn.seldenia.legend.ritual_pack.chat

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import cn.seldenia.legend.R
import cn.seldenia.legend.ServerTest
import cn.seldenia.legend.helpers.GameParamDecrypt
import cn.seldenia.legend.htool.htool_holder.ConfigHolder
import cn.seldenia.legend.htool.ui_supers.activity.KBaseActivity
import cn.seldenia.legend.htool.ui_supers.fragment.KBaseFragment
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.OnLineChatFragment
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.bean.OnLineBean
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.view.OnLineMsgListHeaderTwo
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnLineChatTest : ServerTest() {
    class Root : KBaseFragment() {
        /**
         * Any layout will do: the root only exists so that `start` can push the chat on top of it.
         */
        override fun getLayoutId() = android.R.layout.simple_list_item_1
    }

    private lateinit var work: String
    /**
     * Kept as a controller rather than an activity so `noParams` can destroy it.
     */
    private lateinit var controller: ActivityController<KBaseActivity>
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        ConfigHolder.getInstance().setGameParamDecrypt(GameParamDecrypt())
        work = game.addTicket(logIn("/register", "bob").userid!!, "Lost my sword")
    }

    @After
    fun noParams() {
        ConfigHolder.getInstance().setGameParamDecrypt(null)
        // The chat stops polling, else its late answers poll the next test's server.
        if (::controller.isInitialized) controller.destroy()
    }

    /** Opens the chat over a root page, as the ticket history does. */
    private fun open() {
        controller = Robolectric.buildActivity(KBaseActivity::class.java).setup()
        val root = Root()
        activity.loadRootFragment(android.R.id.content, root)
        // The root fragment must be added before `start` can push the chat above it.
        shadowOf(Looper.getMainLooper()).idle()
        root.start(OnLineChatFragment.newInstance(work, "My ticket"))
    }

    /**
     * Collects the text of every TextView, visible or not.
     */
    private fun texts(v: View = activity.window.decorView): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Runs the clock too: polling waits the server's interval. */
    private fun shows(text: String) =
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); text in texts() }

    @Test
    fun historyIsShown() {
        game.agentSays(work, "Hello, how can I help?")
        open()
        shows("Hello, how can I help?")
        // The title passed to `newInstance` is shown as well.
        shows("My ticket")
    }

    @Test
    fun headerShowsTheTicket() {
        open()
        shows("Lost my sword")
        // The queue position comes from the ticket info the chat loads.
        shows("You are number 1 in the queue.")
    }

    @Test
    fun headerShowsMediaThatComesLater() {
        controller = Robolectric.buildActivity(KBaseActivity::class.java).setup()
        val header = OnLineMsgListHeaderTwo(activity)
        header.upData(OnLineBean("Lost my sword"))
        // The second update adds a media URL served by the test server, and the extra frame must
        // then show even though the first update had no media.
        header.upData(OnLineBean("Lost my sword", media = listOf(server.url("/shot.png").toString())))
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.main_extraFra).visibility)
    }

    @Test
    fun sentMessageAppearsAndReachesTheAgent() {
        open()
        shows("Lost my sword")
        activity.findViewById<EditText>(R.id.mChatInput).setText("Where is it?")
        activity.findViewById<View>(R.id.mChatSend).performClick()
        shows("Where is it?")
        // The server answers every user message with "We received: " followed by that message.
        shows("We received: Where is it?")
    }

    @Test
    fun agentMessageArrivesByPolling() {
        open()
        shows("Lost my sword")
        game.agentSays(work, "Found it!")
        shows("Found it!")
    }

    @Test
    @Config(qualifiers = "w780dp-h360dp-land")
    fun relatedQuestionShowsItsAnswer() {
        game.agentSays(work, "See also", "2")
        open()
        shows("See also")
        activity.findViewById<View>(R.id.mPopTv).performClick()
        val related = activity.findViewById<ListView>(R.id.mMoreList)
        // The related list loads asynchronously, and 4 entries are expected.
        waitFor { related.count == 4 }
        related.performItemClick(null, 0, 0)
        val answer = activity.findViewById<TextView>(R.id.mMoreAnswer)
        waitFor { answer.text.startsWith("To reset the password") }
        // A final idle lets the new text be laid out, so the height reflects it.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(answer.height > 0)
    }

    /** The chat requests the server got since the last call (images the page loads are left out). */
    private fun chatRequests() = generateSequence { server.takeRequest(0, TimeUnit.MILLISECONDS) }
        .mapNotNull { it.requestUrl?.encodedPath }.filter { it.startsWith("/serviceWorkOrderChat") }.toList()

    @Test
    fun pollingStopsWhenThePageGoes() {
        open()
        shows("Lost my sword")
        activity.findViewById<View>(R.id.mChatBack).performClick()
        // Lets requests sent just before leaving finish, with real sleeps for the network threads,
        // and the next call discards them.
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(10) }
        chatRequests()
        // About 10 s of looper time passes, which is far more than the polling interval, and no
        // chat request may arrive in that time.
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(10) }
        assertEquals(emptyList<String>(), chatRequests())
    }
}
