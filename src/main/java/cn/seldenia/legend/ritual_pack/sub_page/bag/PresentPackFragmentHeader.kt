/*
 * Wraps a horizontal RecyclerView whose PagerSnapHelper settles each fling on one banner. The
 * header creates its own adapter and exposes it to callers. setBannerVisibility hides only the
 * list and leaves the frame itself in place.
 */
package cn.seldenia.legend.ritual_pack.sub_page.bag

import android.content.Context
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/** List header of the gift page: the banners, one page at a time. */
internal class PresentPackFragmentHeader(context: Context) : FrameLayout(context) {

    private val mBanner = RecyclerView(context)
    val adapter: PresentPackHeaderAdapter? = PresentPackHeaderAdapter()

    init {
        mBanner.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        PagerSnapHelper().attachToRecyclerView(mBanner)
        mBanner.adapter = adapter
        addView(mBanner, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setBannerVisibility(visibility: Int) {
        mBanner.visibility = visibility
    }
}
