/*
 * Base fragment for a paged RecyclerView list with pull-to-refresh, load-more, a loading layout,
 * and fixed header, content and footer slots. onInitView finds the views and builds the adapter.
 * lazyInit then calls onFirstRequest, which shows the loading state, disables both gestures and
 * calls the subclass's onNetRequest. onRefresh resets pageIndex to 1 and onLoadMore raises it by
 * one, and each then calls onNetRequest again. The subclass answers each request with loadListDate
 * or onFailed. These read pageIndex to replace the list, append to it, or show the empty or error
 * state, and then restore both gestures through onEndUp.
 */
package cn.seldenia.legend.htool.ui_supers.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.seldenia.legend.R
import cn.seldenia.legend.htool.htool_context.LuContext
import cn.seldenia.legend.htool.list_view.ls.KBaseQuickAdapter
import cn.seldenia.legend.htool.list_view.ls.KBaseViewHolder
import cn.seldenia.legend.htool.views.loading_layout.LoadingLayout
import com.blankj.utilcode.util.NetworkUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener

/**
 * @Description 常用列表 fragment
 */
abstract class SimpleListFragment<T> : KBaseFragment(), OnItemClickListener,
    OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    protected open var listEmptyView: ViewGroup? = null
    protected var mAdapter: KBaseQuickAdapter<T>? = null
    protected open var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Resolved once on first access; if that happens before the fragment has a view, the null
     * result is cached and never looked up again.
     */
    private val mBag by lazy { view?.findViewById<FrameLayout>(R.id.mBag) }
    protected open var mRecyclerView: RecyclerView? = null
    protected open var headerFixed: LinearLayout? = null // 固定头
    protected open var mContent: FrameLayout? = null // 固定内容
    protected open var footerFixed: LinearLayout? = null
    protected open var mLoading: LoadingLayout? = null

    /**
     * When true, onInitView removes every existing item decoration before adding the one from
     * addItemDecoration, so dividers do not pile up if the view is initialised again.
     */
    protected open var isAddDividerItemDecoration: Boolean = true

    /**
     * Read when the listener is wired and again in onEndUp, which re-enables load-more after every
     * finished request.
     */
    protected open var isEnableLoadMore: Boolean = true
    /**
     * Handed to the default adapter in getAdapter as its starting list.
     */
    protected var mData: List<T> = ArrayList()
    /**
     * Starts true and is set false by onLoadMore and onRefresh.
     */
    protected open var mFirstRequest: Boolean = true
    /**
     * The first page number; isFirstPage compares pageIndex against it.
     */
    private val mPrimaryPageIndex = 1

    /**
     * Whether swipe-to-refresh is enabled when no request is running; onEndUp restores this value.
     */
    protected open var isAlwaysRefresh: Boolean = true

    companion object {
        private const val TAG = "SimpleListFragment"
    }

    /**
     * A later page that fails is rolled back in onFailed, so the next load-more asks for the same
     * page again.
     */
    protected var pageIndex = mPrimaryPageIndex

    final override fun getLayoutId(): Int {
        return R.layout.g_base_simple_list_fragment
    }

    /**
     * Each add method inflates with attachToRoot true, so the layout becomes a child of its slot;
     * the slots are null until onInitView has found them.
     */
    protected fun addFixedHeader(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, headerFixed, true)
    }

    protected fun addFixedContent(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, mContent, true)
    }

    protected fun addFixedFoot(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, footerFixed, true)
    }

    protected fun addBagLayout(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, mBag, true)
    }

    /**
     * Subclasses add their own setup in onInitView(savedInstanceState), which runs near the end of
     * this method.
     */
    @CallSuper
    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout)
        headerFixed = view.findViewById(R.id.header)
        mContent = view.findViewById(R.id.content_frame)
        footerFixed = view.findViewById(R.id.footer)
        mLoading = view.findViewById(R.id.mLoading)
        mRecyclerView?.layoutManager = getLayoutManager()
        if (isAddDividerItemDecoration) {
            val itemDecoration = addItemDecoration()
            // The count is taken once, and index 0 is removed that many times, because each
            // removal shifts the remaining decorations down.
            val itemDecorationCount = mRecyclerView?.itemDecorationCount ?: 0
            if (itemDecorationCount > 0) mRecyclerView?.let {
                for (i in 0 until itemDecorationCount) {
                    mRecyclerView?.removeItemDecorationAt(0)
                }
            }
            mRecyclerView?.addItemDecoration(itemDecoration)
        }

        mRecyclerView?.setHasFixedSize(true)
        //extends or use factory pattern to specify the Adapter
        mAdapter = getAdapter()
        // Runs after the adapter exists, so header and footer views added by subclasses land on
        // mAdapter.
        addHeaderAndFooterInList()
        //If you enable this mode,
        // the header, empty, and footer view can be displayed at least one page.
        mAdapter?.footerWithEmptyEnable = true
        mAdapter?.headerWithEmptyEnable = true
        mAdapter?.headerViewAsFlow = true
        mAdapter?.footerViewAsFlow = true
        mRecyclerView?.adapter = mAdapter
        mAdapter?.setOnItemClickListener(this)
        if (isEnableLoadMore) {
            mAdapter?.loadMoreModule?.setOnLoadMoreListener(this)
        }
        // Lets load-more fire even when the first page does not fill the screen.
        mAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = true
        mAdapter?.loadMoreModule?.isEnableLoadMore = isEnableLoadMore
        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh

        mAdapter?.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)

        mSwipeRefreshLayout?.elevation = 0f // 去阴影
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(android.R.color.white)
        mSwipeRefreshLayout?.setColorSchemeColors(
            ContextCompat.getColor(
                LuContext.getContext(),
                R.color.g_base_primary_color
            )
        )
        mSwipeRefreshLayout?.setOnRefreshListener(this)
        // The subclass hook sees a fully wired adapter and listeners, but the empty view is not
        // attached yet.
        onInitView(savedInstanceState)
        // The root view is passed only for layout parameters; the adapter, not the fragment view,
        // hosts this view.
        listEmptyView =
            LayoutInflater.from(_mActivity)
                .inflate(getListEmptyLayout(), view as ViewGroup, false) as ViewGroup
        mAdapter?.setEmptyView(listEmptyView!!)
        // The empty view stays hidden until onEmpty or onFailed turns it on for page 1, so nothing
        // shows while the first request is loading.
        mAdapter?.isUseEmpty = false
    }

    @LayoutRes
    protected open fun getListEmptyLayout(): Int {
        return R.layout.g_base_list_empty_view
    }

    override fun lazyInit() {
        super.lazyInit()
        onFirstRequest()

    }

    /**
     * Both gestures are switched off so a refresh or load-more cannot overlap the first request;
     * the retry listener reruns this whole sequence.
     */
    protected open fun onFirstRequest() {
        mLoading?.showLoading()
        mSwipeRefreshLayout?.isEnabled = false // 不能刷新
        mAdapter?.loadMoreModule?.isEnableLoadMore = false // 不能加载
        mLoading?.setRetryListener {
            onFirstRequest()
        }
        onNetRequest()

    }

    protected open fun getAdapter(): KBaseQuickAdapter<T> {
        // The anonymous adapter forwards every bind to convertItem after the base binding.
        return object : KBaseQuickAdapter<T>(getItemLayout(), mData) {
            override fun convert(helper: KBaseViewHolder, item: T) {
                super.convert(helper, item)
                convertItem(helper, item)
            }
        }
    }

    @LayoutRes
    abstract fun getItemLayout(): Int

    protected open fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(_mActivity, LinearLayoutManager.VERTICAL, false)
    }

    protected open fun addItemDecoration(): RecyclerView.ItemDecoration {
        return DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL).apply {
            setDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    protected open fun onInitView(savedInstanceState: Bundle?) {}
    /**
     * Example: pageIndex goes from 1 to 2. Swipe stays off while page 2 loads, and onEndUp turns
     * it back on.
     */
    override fun onLoadMore() {
        mFirstRequest = false
        mSwipeRefreshLayout?.isEnabled = false
        pageIndex++
        onNetRequest()
    }

    /**
     * The adapter is cleared before the request, and load-more stays off until onEndUp, so old
     * pages cannot be appended to the new page 1.
     */
    override fun onRefresh() {
        mFirstRequest = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        pageIndex = mPrimaryPageIndex
        mAdapter?.clears()
        onNetRequest()
    }

    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {

    }

    override fun onDestroy() {
        super.onDestroy()
        mAdapter?.clears()
    }

    abstract fun convertItem(helper: KBaseViewHolder?, item: T)

    /**
     * Each call must end in loadListDate or onFailed; otherwise the refresh spinner keeps running
     * and both gestures stay disabled.
     */
    abstract fun onNetRequest()
    /**
     * Example: 10 items on page 1 replace the list, and 10 items on page 3 are appended. A null or
     * empty result goes to onEmpty.
     */
    protected open fun loadListDate(ls: Collection<T>?) {
        mLoading?.showContent()
        if (ls?.isNotEmpty() == true) {
            if (isFirstPage()) {
                mAdapter?.setList(ls)
            } else {
                mAdapter?.addData(ls)
                mAdapter?.loadMoreModule?.loadMoreComplete()
            }
        } else {
            onEmpty()

        }
        onEndUp()
    }

    /**
     * Stops the spinner and restores swipe to isAlwaysRefresh and load-more to isEnableLoadMore,
     * since onFirstRequest, onLoadMore and onRefresh switched them off.
     */
    private fun onEndUp() {
        if (mSwipeRefreshLayout?.isRefreshing == true)
            mSwipeRefreshLayout?.isRefreshing = false
        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh
        mAdapter?.loadMoreModule?.isEnableLoadMore = isEnableLoadMore
    }

    /**
     * On page 1 this shows the empty view over an empty list. On later pages it marks the end of
     * the data and keeps the footer visible.
     */
    private fun onEmpty() {
        if (isFirstPage()) {
            preEmptyView()
            mAdapter?.isUseEmpty = true
            mAdapter?.setList(emptyList())
        } else {
            mAdapter?.loadMoreModule?.loadMoreComplete()
            // loadMoreEnd(boolean gone) 如设置True，没有更多数据的时候就不显示 footer，反之则会显示 footer。
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }

    /**
     * Sets the shared "no message" text on the LoadingLayout inside the list's empty view and
     * switches it to its empty state.
     */
    protected open fun preEmptyView() { // ListLoadingLayout
        val viewById = listEmptyView?.findViewById<LoadingLayout>(R.id.mListLoadingLayout)
        viewById?.emptyText = LuContext.getContext().getString(R.string.g_base_no_msg)
        viewById?.showEmpty()
    }

    /**
     * True only while pageIndex equals 1, which is the case after onFirstRequest and onRefresh and
     * before any load-more.
     */
    private fun isFirstPage(): Boolean {
        return pageIndex == mPrimaryPageIndex
    }

    /**
     * Ends the load like loadListDate. On page 1 the error is shown in the empty view; on a later
     * page the footer offers a retry of that page.
     */
    protected open fun onFailed(message: String? = null) {
        mLoading?.showContent()
        if (isFirstPage()) {
            preFailedView(message ?: "")

            // Page 1 failures leave the adapter's current items in place and only enable the empty
            // view.
            mAdapter?.isUseEmpty = true
        } else {
            // Example: page 3 fails, pageIndex goes back to 2, and the next load-more raises it to
            // 3 again.
            pageIndex--
            mAdapter?.loadMoreModule?.loadMoreFail()
        }
        onEndUp()
    }

    protected open fun preFailedView(message: String? = null) {
        val viewById = listEmptyView?.findViewById<LoadingLayout>(R.id.mListLoadingLayout)
        if (viewById != null) {
            // The literal text "null" is treated like a missing message and replaced with the
            // default text.
            if (message.isNullOrEmpty() || "null" == message) {
                viewById.errorText = LuContext.getContext().getString(R.string.g_base_no_msg)
            }else{
                viewById.errorText = message
            }
        }
        viewById?.showError()
        // The network check finishes asynchronously. If there is no network, the message already
        // shown is replaced with the no-network text.
        NetworkUtils.isAvailableAsync {
            if (!it) {
                viewById?.errorText =
                    LuContext.getContext().getString(R.string.g_base_str_not_network)
                viewById?.showError()
            }
        }
    }

    /**
     * 添加固定头部或者尾部
     */
    @CallSuper
    protected open fun addHeaderAndFooterInList() {
    }
}
