/*
 * Shows a list of gift packages with a banner strip in a header above it. onNetRequest posts to
 * "/package", loads the returned gifts into the list, and then calls getGiftBanner, which posts to
 * "/packageGameBanner" and fills the header's banner adapter. Tapping a row's claim button opens a
 * PresentPackPop for that gift's id. Tapping a banner either opens its URL in WebViewActivity or
 * hands it to another app through an ACTION_VIEW intent. The banner callbacks reach the header
 * only through mHeader, which addHeaderAndFooterInList sets; while it is null they do nothing.
 */
package cn.seldenia.legend.ritual_pack.sub_page.bag

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator

import cn.seldenia.legend.R
import cn.seldenia.legend.auxiliary.af_support.AnalyticsEventUtil
import cn.seldenia.legend.htool.helpers.ToastView
import cn.seldenia.legend.htool.helpers.goneAlphaAnimation
import cn.seldenia.legend.htool.helpers.visibleAlphaAnimation
import cn.seldenia.legend.htool.list_view.ls.KBaseViewHolder
import cn.seldenia.legend.htool.ui_supers.fragment.SimpleListFragment
import cn.seldenia.legend.htool.views.loading_layout.LoadingLayout
import cn.seldenia.legend.loong_ball.LoongBall
import cn.seldenia.legend.ritual_pack.sub_page.PresentPackSubPageIdeal
import cn.seldenia.legend.ritual_pack.sub_page.bag.bean.PresentPackBannerBean
import cn.seldenia.legend.ritual_pack.sub_page.bag.bean.PresentPackBannerBeanLs
import cn.seldenia.legend.ritual_pack.sub_page.bag.bean.PresentPackEntity
import cn.seldenia.legend.ritual_pack.sub_page.bag.bean.PresentPackEntity.GiftBagPackage
import cn.seldenia.legend.web.WebViewActivity
import cn.seldenia.legend.window_flyer.xf.KXF

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.getReq
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup

internal class PresentPackFragment :
    SimpleListFragment<GiftBagPackage>(),
    PresentPackSubPageIdeal,
    OnItemChildClickListener {

    private var mHeader: PresentPackFragmentHeader? = null
    /**
     * Starts as true, so isPageOpened reports the page as open until the host first calls
     * onPageOpenedStatus.
     */
    private var onViewOpened = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 不需要再手动关闭
        mSuperBackPressedSupport = false
        isAlwaysRefresh = false //每次进入不重新网络请求
        isEnableLoadMore = false //关闭加载更多
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        addFixedHeader(R.layout.loong_gift_bag_v2_fragment_fixed_header)
        val mToolbarTitle = view.findViewById<TextView>(R.id.mTitle)
        mToolbarTitle?.setText(title())

        (mRecyclerView?.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        //广播
        val gamePackageDes = LoongBall.configurator.getGameBackground()?.gamePackageDes
        val mGiftBagBroadHorn = view.findViewById<TextView>(R.id.mGiftBagBroadHorn)
        // The broadcast line fades in only when the configured game background gives a non-empty
        // description; both null and "" fade it out.
        if (!gamePackageDes.isNullOrEmpty()) {
            mGiftBagBroadHorn?.text = gamePackageDes
            mGiftBagBroadHorn.visibleAlphaAnimation()
        } else {
            mGiftBagBroadHorn.goneAlphaAnimation()
        }

        // Only taps on the cs_gb_item_get view inside a row reach onItemChildClick; taps elsewhere
        // in the row are not routed there.
        mAdapter?.addChildClickViewIds(R.id.cs_gb_item_get)
        mAdapter?.setOnItemChildClickListener(this)
        // This keeps the header, and so the banner strip, on screen while the empty view shows for
        // an empty gift list.
        mAdapter?.headerWithEmptyEnable = true
        //加载完成取消入场动画
        mAdapter?.animationEnable = false
    }

    /**
     * Only the title and info text come from the item; every row gets the same fixed icon.
     */
    override fun convertItem(helper: KBaseViewHolder?, item: GiftBagPackage) {
        helper?.setText(R.id.cs_gb_item_title, item.name)
            ?.setText(R.id.cs_gb_item_info, item.info)
            ?.setImageResource(R.id.cs_gb_item_icon, R.mipmap.loong_july_gift_icon)
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        val header = PresentPackFragmentHeader(_mActivity)
        mAdapter?.addHeaderView(header)
        // The banner stays hidden until getGiftBanner gets a non-empty list back.
        header.setBannerVisibility(View.GONE)
        mHeader = header
        header.adapter?.itemClick = object : PresentPackHeaderAdapter.ItemClick {
            override fun onItemClick(data: PresentPackBannerBean?) {
                onHandlerItemClick(data)
            }
        }
    }

    /**
     * Only the types "app", "web" and "webview" are acted on; null data and any other type are
     * ignored. For these types, every entry of data.toMap() is added as a parameter to data.url
     * before the link is opened.
     */
    private fun onHandlerItemClick(data: PresentPackBannerBean?) {
        if (data == null) return
        when (data.type) {
            "app", "web", "webview" -> {
                var url = data.url.getReq().addParams(data.toMap()).toUrlString()
                LogUtils.dTag(TAG, url)

                // "webview" opens inside the app, titled with the app name; "app" and "web" go to
                // whatever external activity can view the URI.
                if (data.type == "webview"){
                    WebViewActivity.entry(
                        requireContext(),
                        AppUtils.getAppName(),
                        webUrl = url,
                    )
                }else {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(url)
                    )
                    // Checking resolveActivity first means startActivity is never called when no
                    // activity can handle the URI, which would throw ActivityNotFoundException;
                    // the user gets a retry hint instead.
                    if (intent.resolveActivity(requireContext().packageManager) != null) {
                        requireContext().startActivity(intent)
                    } else {
                        ToastView.toastInfo(
                            LoongBall.context,
                            LoongBall.context.getString(R.string.loong_str_url_error_and_retry_hint)
                        )
                    }
                }
            }
        }
    }

    override fun getItemLayout(): Int {
        return R.layout.loong_gift_bag_fragment_list_item
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.cs_gb_item_get) {
            // Repeated taps on the same button within the debounce window are dropped, so one tap
            // opens only one popup.
            if (!DebouncingUtils.isValid(view)) return
            LogUtils.d("position $position", TAG)
            val itemBean = mData[position]
            val id = itemBean.id
            getGift(id)
            // 平台礼包记录
            AnalyticsEventUtil.getInstance().platformPackageEvent(id)
        }
    }

    private fun getGift(id: String?) {
        // A null id is sent to the popup as "", and the popup posts that as its "id" parameter.
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .asCustom(PresentPackPop(_mActivity).setGiftId(id ?: ""))
            .show()
    }

    override fun onNetRequest() {
        "/package".post()
            .asyncObj(ModulesClazz<PresentPackEntity>(PresentPackEntity::class.java)) { res ->
                res.success {
                    //礼包列表
                    loadListDate(it.gift ?: emptyList())
                    //广告列表
                    getGiftBanner()
                    // The user's yz and vip values go to the floating window, with 0 used when
                    // user or either field is missing.
                    KXF.getInstance().setFloat(it.user?.yz ?: 0, it.user?.vip ?: 0)
                }
                res.failure {
                    // On a server failure the message from the response is shown and no banner
                    // request is made.
                    mLoading?.errorText = it.msg
                    mLoading?.showError()
                }
                res.cancel {
                    //获取banner
                    getGiftBanner()
                    mLoading?.errorText = LoongBall.context.getString(R.string.loong_str_not_network)
                    mLoading?.showError()
                }
            }
    }

    override fun preEmptyView() {
        // The empty layout holds its own LoadingLayout, which is switched to its empty state with
        // the no-gift text.
        val layout = listEmptyView?.findViewById<LoadingLayout?>(R.id.mStateLayout)
        layout?.emptyText = LoongBall.context.getString(R.string.loong_str_not_gift_bag)
        layout?.showEmpty()
    }

    override fun getListEmptyLayout() = R.layout.loong_gift_bag_v2_july_list_empty_view

    private fun getGiftBanner() {
        Log.d("getGiftBanner", "onSuccess")
        "/packageGameBanner".post()
            .asyncObj(ModulesClazz<PresentPackBannerBeanLs>(PresentPackBannerBeanLs::class.java)) { resultCall ->
                resultCall.success {
                    // Failure, cancel and an empty list all hide the banner strip.
                    if (it.list.isEmpty()) {
                        mHeader?.setBannerVisibility(View.GONE)
                    } else {
                        mHeader?.setBannerVisibility(View.VISIBLE)
                        // addData appends the new banners to whatever the header adapter already
                        // holds; it does not replace them.
                        mHeader?.adapter?.addData(it.list)
                    }
                }
                resultCall.failure {
                    mHeader?.setBannerVisibility(View.GONE)
                }
                resultCall.cancel {
                    mHeader?.setBannerVisibility(View.GONE)
                }
            }
    }

    override fun icon() = R.drawable.loong_gift_floating_gift_bag

    override fun title() = R.string.loong_gift_floating_gift_bag

    override fun onRootView(): View {
        // requireView throws IllegalStateException if this is called while the fragment has no
        // view.
        return requireView()
    }

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Visibility changes are passed on to the sub-page interface's hooks after the base class
        // has handled them.
        onPageSupportVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both inherited flags are cleared after the base teardown has run.
        initView = false
        loaded = false
    }

    override fun pageId() = 1

    companion object {
        private const val TAG = "PresentPackFragment"
        fun newInstance(): PresentPackFragment {
            val args = Bundle()
            val fragment = PresentPackFragment()
            // The arguments bundle is always empty; the fragment reads nothing from it.
            fragment.arguments = args
            return fragment
        }
    }
}
