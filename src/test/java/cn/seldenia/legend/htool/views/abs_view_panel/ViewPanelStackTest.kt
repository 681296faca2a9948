/*
 * Tests AbsViewPanel stacking on a ViewPanelRootView. Panels added in turn link to the one below
 * through mPreView, and the root reports the top one. removeFromParent pops a single panel.
 * removeAllFromParent empties the stack and notifies the owner ViewPanelProxy.
 */
package cn.seldenia.legend.htool.views.abs_view_panel

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewPanelStackTest {
    class P(c: Context, p: ViewGroup) : AbsViewPanel(c, p) {
        private val built = true
        var initSawBuilt = false
        override fun getLayoutId() = android.R.layout.simple_list_item_1
        override fun initView() {
            // built is assigned in P's own initialiser, so it reads true only if initView runs
            // after that initialiser. Its child count of 1 shows the layout is already inflated
            // into mContentView.
            initSawBuilt = built && mContentView.childCount == 1
        }
    }

    @Test
    fun stacksAndRemovesPanels() {
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = ViewPanelRootView(act, null)
        act.setContentView(root)
        var ownerCleared = false
        val owner = object : ViewPanelProxy {
            override fun removeAllFromParent() { ownerCleared = true }
        }
        val a = P(act, root)
        val b = P(act, root)
        root.addViewHolder(owner, a)
        b.addToParent(a.mContentView)
        assertTrue(a.initSawBuilt && b.initSawBuilt)
        assertSame(b.mContentView, root.getLastViewHolderContentView())
        assertSame(a.mContentView, b.mContentView.mPreView)

        b.removeFromParent()
        assertSame(a.mContentView, root.getLastViewHolderContentView())
        // Removing a single panel leaves the owner untouched; only removeAllFromParent calls it.
        assertFalse(ownerCleared)

        b.addToParent(a.mContentView)
        b.removeAllFromParent()
        assertNull(root.getLastViewHolderContentView())
        assertTrue(ownerCleared)
    }
}
