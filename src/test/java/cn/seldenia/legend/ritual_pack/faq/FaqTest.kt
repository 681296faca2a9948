/*
 * Covers IssueFragment and IssueDetailFragment, each hosted directly in a themed activity, against
 * the server from ServerTest. The tests check list paging, search, opening a question, voting once
 * and an unknown question id. `open` sets `root` to the page's view, and all lookups go through
 * it. When a test moves to the detail page it must point `root` there. Only `pickVoteAndLock` logs
 * in, because voting needs a user.
 */
package cn.seldenia.legend.ritual_pack.faq

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.seldenia.legend.R
import cn.seldenia.legend.ServerTest
import cn.seldenia.legend.helpers.GameParamDecrypt
import cn.seldenia.legend.htool.htool_holder.ConfigHolder
import cn.seldenia.legend.htool.htool_model.AuthInfo
import cn.seldenia.legend.htool.htool_model.AuthUser
import cn.seldenia.legend.htool.ui_supers.activity.KBaseActivity
import cn.seldenia.legend.htool.ui_supers.fragment.KBaseFragment
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.issue.IssueDetailFragment
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.issue.IssueFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The FAQ pages, hosted directly, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class FaqTest : ServerTest() {
    class Host : KBaseActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme must be set before `super.onCreate`, so the page's views inherit it.
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
        }
    }

    private lateinit var root: View

    private fun open(f: KBaseFragment) {
        Robolectric.buildActivity(Host::class.java).setup().get().loadRootFragment(android.R.id.content, f)
        // `loadRootFragment` commits asynchronously, so the view exists only after the looper
        // runs.
        waitFor { f.view != null }
        root = f.requireView()
    }

    /**
     * Needs `isShown` at every level and matches by substring, so text in a hidden subtree never
     * counts.
     */
    private fun shows(v: View, text: String): Boolean = v.isShown && when (v) {
        is TextView -> v.text.toString().contains(text)
        is ViewGroup -> (0 until v.childCount).any { shows(v.getChildAt(it), text) }
        else -> false
    }

    private fun <T : View> v(id: Int) = root.findViewById<T>(id)
    /**
     * The adapter is a BaseQuickAdapter, so its `data` holds the loaded rows, not counting the
     * header.
     */
    private fun list() = v<RecyclerView>(R.id.mRecyclerView).adapter as BaseQuickAdapter<*, *>
    private fun rows() = list().data.size
    private fun search(s: String) = v<EditText>(R.id.mSearchTv).setText(s)

    @After
    fun reset() {
        ConfigHolder.getInstance().setGameParamDecrypt(null)
    }

    @Test
    fun listPagesAndEmptySearch() {
        val f = IssueFragment.newInstance("FAQ")
        open(f)
        waitFor { shows(root, "FAQ 1: how to log in") }
        val first = rows()
        f.onLoadMore()
        // One more page adds exactly 10 rows.
        waitFor { rows() == first + 10 }
        // no match: the overlay closes and pull-to-refresh is back
        search("zzz")
        waitFor { !v<View>(R.id.content_frame).isShown }
        // The overlay container is left empty once the search finds nothing.
        assertEquals(0, v<ViewGroup>(R.id.mContainer).childCount)
        assertTrue(v<View>(R.id.mSwipeRefreshLayout).isEnabled)
    }

    @Test
    fun pickVoteAndLock() {
        ConfigHolder.getInstance().setGameParamDecrypt(GameParamDecrypt())
        "/register".post().addParam("user", "amy").addParam("pass", "pw")
            .asyncObj(null, ModulesClazz(AuthUser::class.java)) { success { AuthInfo.saveLogInUser(it) } }
        // `saveLogInUser` runs in the async callback, so the test waits until the login is stored.
        waitFor { !AuthInfo.isLoginOut() }
        val page = IssueFragment.newInstance("FAQ")
        open(page)
        search("PASSWORD")
        val found = v<ListView>(R.id.mListView)
        // The search ignores case: "PASSWORD" matches questions containing "password", and 5 are
        // expected.
        waitFor { found.isShown && found.count == 5 }
        found.performItemClick(null, 0, 0)
        // Choosing a result puts it in the list header and hides the result list.
        assertTrue(shows(list().headerLayout!!, "FAQ 2: how to reset the password") && !found.isShown)
        assertTrue(v<View>(R.id.mSwipeRefreshLayout).isEnabled)
        // Opening the detail hides the list page instead of removing it, so the detail is the
        // newest fragment in the same manager.
        waitFor { page.isHidden }
        val detail = page.parentFragmentManager.fragments.last() as IssueDetailFragment
        // Later lookups now go to the detail page.
        root = detail.requireView()
        waitFor { shows(root, "To reset the password, open the user centre") }
        v<View>(R.id.main_helpful).performClick()
        // After a vote the other button is hidden and the zone disappears.
        waitFor { v<View>(R.id.mNoHelpful).visibility == View.GONE }
        assertTrue(v<View>(R.id.main_helpful).isSelected && !v<View>(R.id.main_zone).isShown)
        v<View>(R.id.mNoHelpful).performClick()
        // A second vote is refused with a toast, and the first choice stays selected.
        waitFor { (ShadowToast.getLatestToast()?.view as? TextView)?.text == "You have already voted" }
        assertTrue(v<View>(R.id.main_helpful).isSelected && !v<View>(R.id.mNoHelpful).isShown)
    }

    @Test
    fun unknownQuestionShowsError() {
        open(IssueDetailFragment.newInstance("99"))
        // The question id "99" does not exist on the server.
        waitFor { shows(root, "Question not found") }
    }
}
