/*
 * Drives a paged RecyclerView of several item types, with swipe refresh, load-more and loading,
 * empty and error states. onInitView builds the adapter over the shared mData list with the
 * providers from listItemProviderList, wires the listeners, and starts the first request now or
 * from lazyInit, depending on isLazyLoading. Subclasses fetch in onNetRequest and pass results to
 * loadListDate, or call onFailed. Both choose their path by whether pageIndex is the first page.
 * onLoadMore moves pageIndex forward, onRefresh resets it, and a failed later page moves it back.
 */
package cn.seldenia.legend.htool.ui_supers.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.htool_context.LuContext
import cn.seldenia.legend.htool.list_view.ls.KBaseViewHolder
import cn.seldenia.legend.htool.list_view.multi.KBaseMultiAdapter
import cn.seldenia.legend.htool.list_view.multi.KNewMultiItemEntity
import cn.seldenia.legend.htool.list_view.multi.basic.KBaseItemProvider
import cn.seldenia.legend.htool.views.loading_layout.LoadingLayout

import com.blankj.utilcode.util.NetworkUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener

/**
 * 多类型数据RecyclerView
 * 这里不用接口以及适配器了 一个类全部搞定
 */
abstract class MultiListFragment<T : KNewMultiItemEntity, P : KBaseItemProvider<T, KBaseViewHolder>> :
    KBaseFragment(), OnItemClickListener, OnLoadMoreListener,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * The default adapter is built on this list. A first page replaces its contents in place,
     * while later pages are appended through the adapter's addData.
     */
    protected open val mData = mutableListOf<T>()
    protected open var mAdapter: KBaseMultiAdapter<T, P>? = null
    /**
     * These lazy lookups cache their first result, so reading one before the fragment's view
     * exists keeps it null from then on.
     */
    protected open val headerFixed: LinearLayout? by lazy { view?.findViewById(R.id.header) }
    protected open val mContent: FrameLayout? by lazy { view?.findViewById(R.id.content_frame) }
    private val footerFixed: LinearLayout? by lazy { view?.findViewById(R.id.footer) }
    private val mBag by lazy { view?.findViewById<FrameLayout>(R.id.mBag) }

    protected open var mLoading: LoadingLayout? = null
    protected open val mSwipeRefreshLayout: SwipeRefreshLayout? by lazy { view?.findViewById(R.id.mSwipeRefreshLayout) }
    protected open val mRecyclerView: RecyclerView? by lazy { view?.findViewById(R.id.mRecyclerView) }
    protected open var isAddDividerItemDecoration = true
    protected open var isEnableLoadMore = true
    var isLazyLoading = true
    protected open var listEmptyView: ViewGroup? = null
    protected open var mFirstRequest = true
    protected val mPrimaryPageIndex = 1
    protected open var isAlwaysRefresh = true
    private var mInitView = false
    /**
     * The page the next onNetRequest should fetch. It starts at 1, and onLoadMore raises it before
     * the request is made, so the first load-more asks for page 2.
     */
    protected var pageIndex = mPrimaryPageIndex

    override fun getLayoutId(): Int {
        return R.layout.g_base_simple_list_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mLoading = view.findViewById(R.id.mLoading)
        mRecyclerView?.layoutManager = getLayoutManager()
        if (isAddDividerItemDecoration) {
            val itemDecoration = addItemDecoration()
            // All existing decorations are removed before one is added, so the list ends up with
            // exactly one divider decoration.
            val itemDecorationCount = mRecyclerView?.itemDecorationCount ?: 0
            if (itemDecorationCount > 0)
                for (i in 0 until itemDecorationCount) {
                    // 每次移除后后面的装饰会前移 所以总是移除第一个
                    mRecyclerView?.removeItemDecorationAt(0)
                }
            mRecyclerView?.addItemDecoration(itemDecoration)
        }
        mRecyclerView?.setHasFixedSize(true)
        mAdapter = createAdapter()
        // Runs after mAdapter is assigned, so an override can add header or footer views to the
        // adapter.
        addHeaderAndFooterInList()
        mAdapter?.run {
            footerWithEmptyEnable = true
            headerWithEmptyEnable = true

            headerViewAsFlow = true
            footerViewAsFlow = true
            attachFragment(this@MultiListFragment)
        }
        mRecyclerView?.adapter = mAdapter
        mAdapter?.setOnItemClickListener(this)
        // The listener is registered only when load-more is enabled, but the flag is written in
        // both cases.
        if (isEnableLoadMore)
            mAdapter?.loadMoreModule?.setOnLoadMoreListener(this)
        mAdapter?.loadMoreModule?.isEnableLoadMore = isEnableLoadMore
        mAdapter?.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
        mSwipeRefreshLayout?.elevation = 0f
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(android.R.color.white)
        mSwipeRefreshLayout?.setColorSchemeColors(
            ContextCompat.getColor(
                LuContext.getContext(),
                R.color.g_base_primary_color
            )
        )
        mSwipeRefreshLayout?.setOnRefreshListener(this)
        // The subclass hook runs after the adapter and refresh setup, but before the empty view
        // exists and before the first request.
        onInitView(savedInstanceState)
        // The view is inflated against the fragment's root for its layout params but is not
        // attached. Because isUseEmpty is false, it stays hidden until onEmpty or onFailed turns
        // it on for the first page.
        listEmptyView = LayoutInflater.from(_mActivity).inflate(
            R.layout.g_base_list_empty_view,
            view as ViewGroup, false
        ) as ViewGroup
        mAdapter?.setEmptyView(listEmptyView!!)
        mAdapter?.isUseEmpty = false
        // isLazyLoading must be set before onInitView runs. When it is true, the request is left
        // to lazyInit, which keeps it from running twice.
        if (!isLazyLoading) onFirstRequest()
    }

    override fun lazyInit() {
        super.lazyInit()
        if (isLazyLoading) onFirstRequest()
    }

    /**
     * Swipe refresh and load-more are switched off so neither can start a second request while the
     * first is loading. onEndUp turns them back on according to isAlwaysRefresh and isEnableLoadMore.
     */
    private fun onFirstRequest() {
        mLoading?.showLoading()
        mSwipeRefreshLayout?.isEnabled = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        // Retry repeats the whole first-request path, including the loading view and the disabled
        // controls.
        mLoading?.setRetryListener {
            onFirstRequest()
        }
        onNetRequest()
    }

    /**
     * 列表
     */
    abstract fun listItemProviderList(): List<P>

    protected open fun onInitView(savedInstanceState: Bundle?) {}

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {}

    protected open fun addHeaderAndFooterInList() {}

    protected open fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(_mActivity, LinearLayoutManager.VERTICAL, false)
    }

    protected open fun createAdapter(): KBaseMultiAdapter<T, P> {
        // The anonymous adapter is given this fragment and mData, and it gets its item providers
        // from listItemProviderList.
        return object : KBaseMultiAdapter<T, P>(this@MultiListFragment, mData) {
            override fun onCreateMultiItemProviders(): MutableList<P> {
                return listItemProviderList().toMutableList()
            }
        }
    }

    protected open fun addItemDecoration(): RecyclerView.ItemDecoration {
        return DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL)
    }

    /**
     * 加载头部固定布局 在内容之上
     */
    protected fun addFixedHeader(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, this.headerFixed, true)
    }

    protected fun addFixedContent(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, this.mContent, true)
    }

    /**
     * 加载底部布局 固定的
     */
    protected fun addFixedFoot(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, this.footerFixed, true)
    }

    /**
     * 加载中间自由布局 可以加载多个
     */
    protected fun addBagLayout(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, this.mBag, true)
    }

    abstract fun onNetRequest()

    override fun onDestroy() {
        super.onDestroy()
        // Clears the adapter's items and detaches this fragment from it once the fragment is
        // destroyed.
        mAdapter?.clears()
        mAdapter?.detachFragment()
    }

    override fun onLoadMore() {
        mFirstRequest = false
        // Swipe refresh is disabled so it cannot reset pageIndex while a later page is loading.
        // onEndUp turns it back on.
        mSwipeRefreshLayout?.isEnabled = false
        pageIndex++
        onNetRequest()
    }

    override fun onRefresh() {
        mFirstRequest = false
        // Load-more is disabled and the adapter is cleared before the request, so the result goes
        // down the first-page path of loadListDate.
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        pageIndex = mPrimaryPageIndex
        mAdapter?.clears()
        onNetRequest()
    }

    protected open fun loadListDate(ls: Collection<T>?) {
        Log.d(TAG, "loadListDate: $ls")
        Log.d(TAG, "loadListDate: ${mLoading == null}")
        // Null is checked before empty, so a failed request never counts as an empty page. A
        // non-empty first page replaces mData, and any later page is appended and closes the
        // load-more footer.
        when {
            ls == null -> onFailed()
            ls.isEmpty() -> onEmpty()
            isFirstPage() -> {
                mData.clear()
                mData.addAll(ls)
                mAdapter?.notifyDataSetChanged()
            }
            else -> {
                mAdapter?.addData(ls)
                mAdapter?.loadMoreModule?.loadMoreComplete()
            }
        }
        // This runs after every branch, including failure and empty, so refresh and load-more are
        // restored in every case.
        onEndUp()
    }

    /**
     * 收尾工作
     */
    protected fun onEndUp() {
        mLoading?.showContent()
        // Only an active refresh spinner is stopped. Whether the gesture stays enabled afterwards
        // is set by isAlwaysRefresh.
        if (mSwipeRefreshLayout?.isRefreshing == true) mSwipeRefreshLayout?.isRefreshing = false
        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh
        mAdapter?.loadMoreModule?.isEnableLoadMore = isEnableLoadMore
    }

    protected fun onEmpty() {
        // An empty first page shows the list's empty view. An empty later page instead ends
        // load-more, so no further pages are requested.
        if (isFirstPage()) {
            preEmptyView()
            mAdapter?.isUseEmpty = true
        } else {
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }

    private fun preEmptyView() {
        // The LoadingLayout inside the list's empty view, not the fragment's mLoading.
        val listLoading = listEmptyView?.findViewById<LoadingLayout>(R.id.mListLoadingLayout)
        listLoading?.emptyText = LuContext.getContext().getString(R.string.g_base_no_msg)
        listLoading?.showEmpty()
    }

    /**
     * True only while pageIndex equals 1, that is, on the first request, after a refresh, or after
     * a failed page 2 has stepped back.
     */
    protected fun isFirstPage() = pageIndex == mPrimaryPageIndex

    /**
     * For a later page, stepping pageIndex back makes the next load-more ask for the same page
     * again. For example, if page 3 fails, pageIndex returns to 2, and the next onLoadMore raises
     * it to 3 again.
     */
    protected open fun onFailed(str: String? = null) {
        if (isFirstPage()) {
            preFailedView(str)
            mAdapter?.isUseEmpty = true
        } else {
            // The failed page is asked for again when the footer's retry is tapped.
            pageIndex--
            mAdapter?.loadMoreModule?.loadMoreFail()
        }
    }

    protected open fun preFailedView(str: String? = null) {
        val listLoading = listEmptyView?.findViewById<LoadingLayout>(R.id.mListLoadingLayout)
        // With no network, the network message is shown whatever str holds. Otherwise str is
        // shown, with the generic no-message string when str is null.
        if (!NetworkUtils.isAvailable()) {
            listLoading?.errorText = LuContext.getContext().getString(R.string.g_base_str_not_network)
            listLoading?.showError()
        } else {
            listLoading?.errorText = str ?: LuContext.getContext().getString(R.string.g_base_no_msg)
            listLoading?.showError()
        }
    }


    companion object {
        private const val TAG = "MultiListFragment"
    }
}
