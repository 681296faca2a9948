/*
 * Routes back presses through a page tree. It finds the deepest visible fragment and offers the
 * back press to it and to each parent that is a KBaseFragment. Only if none handles it does it pop
 * the activity's own back stack or finish.
 */
package cn.seldenia.legend.htool.ui_supers.activity

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import cn.seldenia.legend.htool.ui_supers.fragment.KBaseFragment

/**
 * Hosts a stack of KBaseFragment pages: the root from loadRootFragment, the rest from
 * KBaseFragment.start. Back goes to the top page first.
 */
open class KBaseActivity : AppCompatActivity() {

    /** Replaces the container's content, so a restored root is not doubled. Not on the back stack. */
    fun loadRootFragment(@IdRes containerId: Int, fragment: KBaseFragment) {
        supportFragmentManager.beginTransaction().replace(containerId, fragment).commit()
    }

    /**
     * The deepest visible page and then its parents get onBackPressedSupport; if none handles it,
     * a started page is popped, else the activity finishes.
     */
    override fun onBackPressed() {
        var f: Fragment? = topFragment(supportFragmentManager)
        while (f != null) {
            if (f is KBaseFragment && f.onBackPressedSupport()) return
            f = f.parentFragment
        }
        // Reached only when no page claimed the back press.
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack()
        else finish()
    }

    /**
     * Recurses into child managers. If the last visible fragment at a level has visible children,
     * the deepest of them is returned, otherwise that fragment itself; the result is null only
     * when nothing at this level is visible.
     */
    private fun topFragment(fm: FragmentManager): Fragment? {
        val top = fm.fragments.lastOrNull { it.isVisible } ?: return null
        return topFragment(top.childFragmentManager) ?: top
    }
}
