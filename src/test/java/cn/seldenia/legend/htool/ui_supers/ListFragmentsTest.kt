/*
 * Exercises SimpleListFragment and MultiListFragment with the same paged data, and checks
 * KBaseFragment's start and back handling. Each list fragment implements Paged: its onNetRequest
 * takes the next queued page and loads it, or reports the failure text boom when the page is null.
 * run fills the queue, hosts each fragment in Host, and idles the main looper so the first request
 * and layout finish. It then hands the fragment and its root view to the check. The Online shadow
 * answers the network check without any connectivity.
 */
package cn.seldenia.legend.htool.ui_supers

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.seldenia.legend.R
import cn.seldenia.legend.htool.list_view.ls.KBaseViewHolder
import cn.seldenia.legend.htool.list_view.multi.KNewMultiItemEntity
import cn.seldenia.legend.htool.list_view.multi.basic.KBaseItemProvider
import cn.seldenia.legend.htool.ui_supers.activity.KBaseActivity
import cn.seldenia.legend.htool.ui_supers.fragment.KBaseFragment
import cn.seldenia.legend.htool.ui_supers.fragment.MultiListFragment
import cn.seldenia.legend.htool.ui_supers.fragment.SimpleListFragment
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.Utils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ListFragmentsTest.Online::class])
class ListFragmentsTest {
    /** Answers the network check without touching the network. */
    @Implements(NetworkUtils::class)
    class Online {
        companion object {
            /**
             * Both the sync and async checks report online. The async one calls its consumer at
             * once and returns no task.
             */
            @JvmStatic @Implementation fun isAvailable() = true
            @JvmStatic @Implementation
            fun isAvailableAsync(c: Utils.Consumer<Boolean>): Utils.Task<Boolean>? = null.also { c.accept(true) }
        }
    }

    class Host : KBaseActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme has to be set before super.onCreate for the views built from it to use it.
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
        }
    }

    /** Each request answers the next page (empty once none is left); null fails with "boom". */
    interface Paged {
        val pages: MutableList<List<String>?>
        /**
         * An exhausted queue answers an empty page, which is how load-more reaches the end. A
         * queued null comes back as null, the failure case.
         */
        fun next() = if (pages.isEmpty()) emptyList() else pages.removeAt(0)
        fun rows(): List<String>
    }

    class Simple : SimpleListFragment<String>(), Paged {
        override val pages = mutableListOf<List<String>?>()
        override fun getItemLayout() = android.R.layout.simple_list_item_1
        override fun convertItem(helper: KBaseViewHolder?, item: String) {
            helper?.setText(android.R.id.text1, item)
        }
        override fun onNetRequest() {
            val p = next()
            // Simple reports failure instead of loading. Multi loads null first and then fails.
            // Both paths must show the same error text.
            if (p == null) onFailed("boom") else loadListDate(p)
        }
        override fun rows() = mAdapter!!.data
    }

    class Row(val s: String) : KNewMultiItemEntity {
        /**
         * The only view type, 0, matches RowProvider's itemViewType.
         */
        override val itemType = 0
    }

    class RowProvider : KBaseItemProvider<Row, KBaseViewHolder>() {
        override val itemViewType = 0
        override val layoutId = android.R.layout.simple_list_item_1
        override fun convert(helper: KBaseViewHolder?, item: Row) {
            helper?.setText(android.R.id.text1, item.s)
        }
    }

    class Multi : MultiListFragment<Row, KBaseItemProvider<Row, KBaseViewHolder>>(), Paged {
        override val pages = mutableListOf<List<String>?>()
        override fun listItemProviderList() = listOf(RowProvider())
        override fun onNetRequest() {
            val p = next()
            // A null page maps to null, so loadListDate receives null before onFailed runs.
            loadListDate(p?.map(::Row))
            if (p == null) onFailed("boom")
        }
        override fun rows() = mAdapter!!.data.map { it.s }
    }

    private fun run(vararg pages: List<String>?, check: (Paged, View) -> Unit) {
        for (f in listOf<Paged>(Simple(), Multi())) {
            // Each fragment gets its own copy of the pages queued, so both run against identical
            // data.
            f.pages += pages
            val act = Robolectric.buildActivity(Host::class.java).setup().get()
            act.loadRootFragment(android.R.id.content, f as KBaseFragment)
            // Runs the posted first request and layout before the check looks at the view.
            shadowOf(Looper.getMainLooper()).idle()
            check(f, f.requireView())
        }
    }

    /**
     * Searches the whole view tree for a shown TextView whose text is exactly this string.
     */
    private fun shows(v: View, text: String): Boolean = when (v) {
        is TextView -> v.isShown && v.text.toString() == text
        is ViewGroup -> (0 until v.childCount).any { shows(v.getChildAt(it), text) }
        else -> false
    }

    @Test
    fun firstPageShowsAndLoadMoreAppends() = run(listOf("a", "b"), listOf("c")) { f, root ->
        assertTrue(shows(root, "a") && shows(root, "b"))
        // The list reaches its end, so load-more asks for the next page.
        shadowOf(Looper.getMainLooper()).idle()
        // The second page is appended after a and b rather than replacing them.
        assertEquals(listOf("a", "b", "c"), f.rows())
        assertTrue(shows(root, "c"))
    }

    @Test
    fun emptyFirstPageShowsNoDataText() = run(emptyList()) { f, root ->
        assertTrue(f.rows().isEmpty())
        // An empty first page shows the shared no-data string instead of a blank list.
        assertTrue(shows(root, root.context.getString(R.string.g_base_no_msg)))
    }

    @Test
    fun failedFirstPageShowsErrorText() = run(null) { _, root ->
        assertTrue(shows(root, "boom"))
        // Swipe refresh stays enabled after the failure, so pulling can request the page again.
        assertTrue(root.findViewById<View>(R.id.mSwipeRefreshLayout).isEnabled)
    }

    class Page : KBaseFragment() {
        override fun getLayoutId() = android.R.layout.simple_list_item_1
    }

    @Test
    fun startHidesPageAndBackPopsThenFinishes() {
        val act = Robolectric.buildActivity(Host::class.java).setup().get()
        val root = Page()
        val top = Page()
        act.loadRootFragment(android.R.id.content, root)
        shadowOf(Looper.getMainLooper()).idle()
        // start hides the current fragment and shows the new one above it.
        root.start(top)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(root.isHidden && top.isVisible)
        act.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // The first back pops top and shows root again without finishing. With only the root left,
        // the second back finishes the activity.
        assertTrue(!root.isHidden && !top.isAdded && !act.isFinishing)
        act.onBackPressed()
        assertTrue(act.isFinishing)
    }
}
