/*
 * Shows a list of service entries under a fixed title header and an adapter header that shows a
 * banner. It loads them with a single POST whose path depends on whether the user event reports
 * log-out. On success it fills the list and then the banner, and on failure or cancel it shows an
 * error in the loading view. A tap acts by the item's id: it opens a sub-page, copies the
 * description, or copies it and shows a popup. Tapping an item with an unread marker saves its
 * position, and the marker is cleared when the page returns through onResume or onSupportVisible.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service

import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.helpers.ToastView
import cn.seldenia.legend.htool.list_view.ls.KBaseViewHolder
import cn.seldenia.legend.htool.ui_supers.fragment.SimpleListFragment
import cn.seldenia.legend.loong_ball.LoongBall
import cn.seldenia.legend.ritual_pack.sub_page.PresentPackSubPageIdeal
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.issue.IssueFragment
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.my_issue_history.MyHistoryFragment

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup

class ServiceV2Fragment : SimpleListFragment<GiftFloatServiceItemList>(), PresentPackSubPageIdeal {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isEnableLoadMore = false
        isAlwaysRefresh = false
        mSuperBackPressedSupport = false
    }

    private var mHeader: ServiceFragmentHeader? = null
    /**
     * findViewById returns null if the inflated layout has no mTitle view, so the title is set
     * only when that view exists.
     */
    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        addFixedHeader(R.layout.loong_service_fragment_fixed_header)
        val titleView: TextView? = view.findViewById(R.id.mTitle)
        titleView?.setText(R.string.loong_gift_floating_service)
    }

    override fun convertItem(holder: KBaseViewHolder?, item: GiftFloatServiceItemList) {
        holder?.setText(R.id.mTitle, item.name)
            ?.setText(R.id.mTitleEx, item.description)
            ?.setImageNetUrl(R.id.mLeftIcon, item.images)
            ?.setViewVisible(R.id.mReadIcon,item.isOnMessage)
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        // The header is kept in a field so that onHeader can pass the banner to it later, and
        // until this runs onHeader does nothing.
        mHeader = ServiceFragmentHeader(_mActivity)
        mAdapter?.addHeaderView(mHeader!!)
    }

    override fun getItemLayout(): Int = R.layout.loong_service_fragment_list_item
    override fun onNetRequest() {
        // When isLogOut() is true the request goes to /serviceMainListNew, and otherwise it goes
        // to /serviceMainList.
        val path = if (LoongBall.userEvent().isLogOut()) {
            "/serviceMainListNew"
        } else "/serviceMainList"
        path.post().asyncObj(ModulesClazz(GiftFloatServiceList::class.java)) {
            success {
                // The list is filled before the banner, and the same response object supplies
                // both.
                loadListDate(it.list)
                onHeader(it)
            }
            failure {
                mLoading?.errorText = it.msg
                mLoading?.showError()
            }
            // A cancelled request shows the no-network text instead of a server message.
            cancel {
                mLoading?.errorText = LoongBall.context.getString(R.string.loong_str_not_network)
                mLoading?.showError()
            }

        }
    }


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val item = mAdapter?.getItem(position)
        // Only items that have an unread marker set freshPos, so onFreshPos later refreshes just
        // that row.
        if (item?.isOnMessage == true){
            freshPos = position
        }
        when (item?.id) {
            "1" -> {
                // The debounce key joins TAG and the id, so a second tap on the same entry within
                // 2000 ms is ignored while other entries stay tappable.
                if (DebouncingUtils.isValid("${TAG}-${item?.id}", 2000L)) {
                    start(MyHistoryFragment.newInstance(item?.name))
                }
            }

            //反馈问题
            "2" -> {
                if (DebouncingUtils.isValid("${TAG}-${item?.id}", 2000L)) {
                    start(IssueFragment.newInstance(item?.name ?: ""))
                }
            }

            "3" -> {
                // Cases 3 and 5 build the same popup and copy the description first, and they
                // differ only in the popup callback they pass.
                val pop = ServiceCopyPop(_mActivity)
                pop.mTitle = item?.name
                ClipboardUtils.copyText(item?.description)
                XPopup.Builder(_mActivity)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .setPopupCallback(OpenCopiedUrlCallback(pop, item))
                    .asCustom(pop)
                    .show()
            }

            "4" -> {
                ClipboardUtils.copyText(item?.description)
                ToastView.toastInfo(LoongBall.context, LoongBall.context.getString(R.string.loong_july_copy))
            }

            "5" -> {
                val pop = ServiceCopyPop(_mActivity)
                pop.mTitle = item?.name
                ClipboardUtils.copyText(item?.description)
                XPopup.Builder(_mActivity)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .setPopupCallback(CopiedTextCallback(pop, item))
                    .asCustom(pop)
                    .show()
            }

            else -> {
                // Unknown ids fall back to copying, and a null description is replaced with an
                // empty string.
                ClipboardUtils.copyText(item?.description ?: "")
                ToastView.toastInfo(LoongBall.context, LoongBall.context.getString(R.string.loong_july_copy))
            }
        }
    }

    private fun onHeader(serviceList: GiftFloatServiceList?) {
        mHeader?.onShowImg(serviceList?.banner)
    }


    override fun icon(): Int = R.drawable.loong_gift_floating_service
    override fun title(): Int = R.string.loong_gift_floating_service

    /**
     * This starts as true and holds whatever the host last passed to onPageOpenedStatus.
     */
    private var onViewOpened: Boolean = true
    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean = onViewOpened

    override fun onRootView(): View = requireView()
    private val TAG = "ServiceV2Fragment"

    /**
     * A value of -1 means there is no pending row to refresh.
     */
    private var freshPos = -1

    override fun onResume() {
        super.onResume()
        onFreshPos()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
        onFreshPos()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    override fun pageId(): Int = 2

    /**
     * Adapter positions include header views, so the notified index adds headerLayoutCount. For
     * example, freshPos 2 with one header refreshes adapter row 3. The position is reset to -1 so
     * that a later onResume or onSupportVisible does not refresh the same row again.
     */
    private fun onFreshPos(){
        if (freshPos != -1){
            mAdapter?.getItem(freshPos)?.resetMessage()
            mAdapter?.notifyItemChanged(freshPos + (mAdapter?.headerLayoutCount ?: 0))
            freshPos = -1
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        initView = false
        loaded = false
    }

    companion object {
        /**
         * The arguments Bundle is attached even though it is empty.
         */
        fun newInstance(): ServiceV2Fragment {
            val args = Bundle()
            val fragment = ServiceV2Fragment()

            fragment.arguments = args
            return fragment
        }
    }

}
