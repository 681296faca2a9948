/*
 * onInitView creates the three pages, adds one menu item per page from its title and icon, and
 * opens the page whose id came in the arguments, or id 1 when none was given. Each menu tap goes
 * through showPage. showPage pops every started fragment, then in one transaction hides all child
 * fragments and shows or adds the chosen page under the tag "page" plus its id. Pages learn
 * whether they are shown through onPageOpenedStatus, which is called before the commit.
 */
package cn.seldenia.legend.ritual_pack.sub_page

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import cn.seldenia.legend.R
import cn.seldenia.legend.ritual_pack.sub_page.bag.PresentPackFragment
import cn.seldenia.legend.ritual_pack.sub_page.profile.UserCenterFragment
import cn.seldenia.legend.ritual_pack.sub_page.service.ServiceV2Fragment
import cn.seldenia.legend.htool.ui_supers.fragment.KBaseFragment

/**
 * User-centre frame: a side menu of its pages and a container holding the open one.
 * Pages live in the child fragment manager, so their start()/pop() stack inside the container.
 */
class PresentPackFrameFragment : KBaseFragment() {

    /** One instance per page, in menu order. */
    private var mPages: List<PresentPackSubPageIdeal> = emptyList()

    override fun getLayoutId() = R.layout.loong_present_pack_frame_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // New instances are made on every onInitView; after a restore, showPage prefers the
        // fragment it finds by tag over these.
        mPages = listOf(PresentPackFragment(), ServiceV2Fragment(), UserCenterFragment())
        val menu = view.findViewById<LinearLayout>(R.id.mMenuList)
        for (page in mPages) {
            val item = layoutInflater.inflate(R.layout.loong_present_pack_frame_menu_item, menu, false) as TextView
            item.setText(page.title())
            item.setCompoundDrawablesWithIntrinsicBounds(0, page.icon(), 0, 0)
            item.setOnClickListener { showPage(page.pageId()) }
            menu.addView(item)
        }
        // The argument holds a page id, matched against pageId(), not a list position. An id that
        // no page has leaves every page hidden.
        showPage(requireArguments().getInt(PAGE_INDEX, 1))
    }

    /** Hides the open page (dropping the pages it started) and shows the page with [pageId]. */
    private fun showPage(pageId: Int) {
        val fm = childFragmentManager
        if (fm.backStackEntryCount > 0) {
            // Runs immediately, before the transaction below, so the fragments list read next no
            // longer holds the popped fragments.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        val tx = fm.beginTransaction()
        for (f in fm.fragments) {
            tx.hide(f)
            (f as? PresentPackSubPageIdeal)?.onPageOpenedStatus(false)
        }
        // A page restored by the fragment manager is found by its tag.
        val tag = "page$pageId"
        val page = fm.findFragmentByTag(tag) ?: mPages.firstOrNull { it.pageId() == pageId } as Fragment?
        if (page != null) {
            // Adding a page only when it is not yet added keeps one instance per page, and the tag
            // lets the lookup above find it again.
            if (page.isAdded) tx.show(page) else tx.add(R.id.mPageContainer, page, tag)
            (page as PresentPackSubPageIdeal).onPageOpenedStatus(true)
        }
        tx.commit()
    }

    companion object {
        private const val PAGE_INDEX = "mPageIndex"

        @JvmStatic
        fun newInstance(pageIndex: Int): PresentPackFrameFragment {
            val fragment = PresentPackFrameFragment()
            fragment.arguments = Bundle().apply { putInt(PAGE_INDEX, pageIndex) }
            return fragment
        }
    }
}
