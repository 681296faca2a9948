/*
 * The frame reads icon, title and pageId to build its menu and match menu taps, and calls
 * onPageOpenedStatus as pages are hidden or shown. The two visibility hooks default to doing
 * nothing.
 */
package cn.seldenia.legend.ritual_pack.sub_page

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** A page of the user-centre frame (a KBaseFragment); the side menu shows its icon and title. */
interface PresentPackSubPageIdeal {
    @DrawableRes
    fun icon(): Int

    @StringRes
    fun title(): Int

    fun onRootView(): View

    /** The frame reports whether the page is the one shown. */
    fun onPageOpenedStatus(opened: Boolean)

    fun isPageOpened(): Boolean

    /** 1 gift bag, 2 service, 4 user centre. */
    fun pageId(): Int

    fun onPageSupportVisible() {}

    fun onPageSupportInvisible() {}
}
