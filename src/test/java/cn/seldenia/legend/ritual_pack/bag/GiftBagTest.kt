/*
 * Checks the gift-bag page against the server from ServerTest: the gift list, the game's
 * background text, code retrieval and copying, the empty state and the web banner. `setUp`
 * installs a GameParamDecrypt and logs "ann" in. Each test seeds gifts or the game background
 * before `open`, because the page reads them when it loads. Assertions find text by prefix with
 * `find` and `waitText`, which poll until the asynchronous load has drawn the text.
 */
package cn.seldenia.legend.ritual_pack.bag

import android.content.ClipboardManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.seldenia.legend.ServerTest
import cn.seldenia.legend.helpers.GameParamDecrypt
import cn.seldenia.legend.htool.helpers.GameConfigBean
import cn.seldenia.legend.htool.htool_holder.ConfigHolder
import cn.seldenia.legend.ritual_pack.PresentPackActivity
import cn.seldenia.legend.web.WebViewActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GiftBagTest : ServerTest() {
    private lateinit var act: PresentPackActivity

    @Before
    fun setUp() {
        // Installed before login so the login request and the page's later requests run with it.
        ConfigHolder.getInstance().setGameParamDecrypt(GameParamDecrypt())
        logIn("/register", "ann")
    }

    @After
    fun reset() {
        // ConfigHolder is a single shared instance, so both values set here or in a test are
        // cleared to keep them out of later tests.
        ConfigHolder.getInstance().setGameParamDecrypt(null).withGameBackground(null)
    }

    private fun open() {
        act = Robolectric.buildActivity(PresentPackActivity::class.java).setup().get()
    }

    /** The shown text view whose text starts with [s], or null. */
    private fun find(s: String, v: View = act.window.decorView): TextView? = when {
        // A hidden view prunes its whole subtree, so text on an invisible parent never matches.
        v.visibility != View.VISIBLE -> null
        v is TextView -> v.takeIf { it.text.startsWith(s) }
        // Searches depth-first and returns the first match in child order.
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(s, v.getChildAt(it)) }
        else -> null
    }

    private fun waitText(s: String): TextView {
        // `waitFor` only reports readiness, so the view is looked up again for the caller.
        waitFor { find(s) != null }
        return find(s)!!
    }

    @Test
    fun showsGiftsBroadcastAndBanners() {
        game.addGift("Starter pack", "100 gold")
        ConfigHolder.getInstance().withGameBackground(GameConfigBean(gamePackageDes = "Double gifts"))
        open()
        waitText("Starter pack")
        // The test never adds "Welcome pack", so this banner comes from the server's own data.
        waitText("Welcome pack")
        assertNotNull(find("Double gifts"))
    }

    @Test
    fun getShowsTheCodeAndATapCopiesIt() {
        game.addGift("Starter pack", "100 gold")
        open()
        waitText("Starter pack")
        // This clicks the first visible text starting with "Get", which is the button of the only
        // gift.
        find("Get")!!.performClick()
        val code = waitText("Code:")
        code.performClick()
        val clip = act.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        // The copied text must be longer than 5 characters and appear inside the shown "Code:"
        // line, so the prefix itself is not what gets copied.
        assertTrue(clip.length > 5 && code.text.contains(clip))
    }

    @Test
    fun emptyListShowsNoGiftText() {
        open()
        // No gift was added, so the server returns an empty list.
        waitText("No gift packs available")
    }

    @Test
    fun webviewBannerOpensWebView() {
        open()
        waitText("Welcome pack").performClick()
        val intent = shadowOf(act).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)
        // The URL is only checked for the "service.html?" part, not for its query values.
        assertTrue(intent.getStringExtra("webUrl")!!.contains("service.html?"))
    }
}
