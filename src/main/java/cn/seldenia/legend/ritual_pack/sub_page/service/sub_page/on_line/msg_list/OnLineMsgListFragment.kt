/*
 * Shows a customer-service chat as a multi-type message list, with one header pinned above the
 * list and a second header that scrolls inside it; the two headers hand state to each other as the
 * list scrolls. Messages come from DataRepository, which calls back through the
 * DataRepositoryCallback methods to replace, prepend, append or mark messages as read. The first
 * load reads the local cache and falls back to fetching history from the service. Pull-to-refresh
 * also fetches history. Host callbacks and work-order info are stored in the repository through
 * setters, while mHelper must be set before onInitView runs.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.list_view.ls.KBaseViewHolder
import cn.seldenia.legend.htool.list_view.multi.basic.KBaseItemProvider
import cn.seldenia.legend.htool.ui_supers.fragment.MultiListFragment
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.bean.ChatAddBean
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.bean.ChatListBean
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.bean.OnLineBean
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMoreMsgProvider
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgEmjProvider
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgImgProvider
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgProvider
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgVideoProvider
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgImgProvider
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgProvider
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgVideoProvider
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.util.DataRepository
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.util.DataRepositoryCallback
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.util.OnLineMsgListTouchListener
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.util.ServiceWorkOrderChatInfo
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.util.UnfilledHeight
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.view.OnLineMsgListHeaderTwo

import com.blankj.utilcode.util.SizeUtils
import com.effective.android.panel.PanelSwitchHelper

class OnLineMsgListFragment : MultiListFragment<OnLineMsgBean, KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>>(),
    DataRepositoryCallback {

    companion object {
        private const val TAG = "OnLineMsgListFragment"
        fun newInstance(): OnLineMsgListFragment {
            val bundle = Bundle()
            val fragment = OnLineMsgListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The pinned copy sits in mContent above the list; mHeaderScrollTwo is added to the adapter as
     * a header view in addHeaderAndFooterInList.
     */
    private var mHeaderFixTwo: OnLineMsgListHeaderTwo? = null
    private var mHeaderScrollTwo: OnLineMsgListHeaderTwo? = null
    /**
     * The value is passed to OnLineMsgListTouchListener once, in onInitView, so a helper assigned
     * after that point never reaches the listener.
     */
    var mHelper: PanelSwitchHelper? = null

    private val mRepository = DataRepository()

    /**
     * The scroll listener reads this through mRepository on every scroll event, so it can be set
     * at any time; null stops the reports.
     */
    fun setOnUnfilledHeight(mUnfilledHeight: UnfilledHeight?) {
        mRepository.mUnfilledHeight = mUnfilledHeight
    }

    fun setServiceWorkOrderChatInfo(mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo?){
        mRepository.mServiceWorkOrderChatInfo = mServiceWorkOrderChatInfo
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        isAddDividerItemDecoration = false
        // Load-more is off; older messages arrive through pull-to-refresh and chatFormer instead.
        isEnableLoadMore = false
        isAlwaysRefresh = true
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(R.color.loong_cs_line_third)
        mSwipeRefreshLayout?.setColorSchemeResources(R.color.loong_cs_line, R.color.loong_cs_line, R.color.loong_cs_line)
        mSwipeRefreshLayout?.elevation = 0f
        Log.d(TAG, "onInitView: ")
        mHeaderFixTwo = OnLineMsgListHeaderTwo(_mActivity).apply {
            onFixed()
            mContent?.addView(this)
        }
        mContent?.visibility = View.VISIBLE
        mRecyclerView?.setPadding(
            SizeUtils.dp2px(16f),
            SizeUtils.dp2px(16f),
            SizeUtils.dp2px(16f),
            0
        )
        mRecyclerView?.clipToPadding = false
        mRecyclerView?.overScrollMode = View.OVER_SCROLL_NEVER


        // Gives the list the panel helper so touches on the list can be handled by
        // OnLineMsgListTouchListener.
        mRecyclerView?.addOnItemTouchListener(OnLineMsgListTouchListener(mHelper))

        mAdapter?.setOnItemChildClickListener(null)
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Runs on every scroll event so the header state follows the current offset.
                exChanged()
                if (recyclerView.layoutManager is LinearLayoutManager) {
                    val childCount = recyclerView.childCount
                    if (childCount > 0) {
                        // Space left between the last visible item and the bottom of the list
                        val view = recyclerView.getChildAt(childCount - 1)
                        val bottom = view.bottom
                        // Example: a list 1000 px tall with bottom padding 0, whose last child
                        // ends at 700, reports 300; once the content overfills the list, the value
                        // goes to zero or below.
                        val height: Int = recyclerView.height - recyclerView.paddingBottom
                        mRepository.mUnfilledHeight?.setUnfilledHeight(height - bottom)
                    }
                }
            }
        })
        // The repository needs the fragment and the callback before onUpData and any request;
        // onUpData does nothing while info is still null.
        mRepository.withFragment(this)
        mRepository.setRepositoryCallback(this)
        onUpData()
    }

    // Hands the header state over between the fixed header and the scrolling list header
    private fun exChanged() {
        // Estimates the scroll offset as position × item height − top, which assumes rows of
        // similar height. Example: position 0, height 200, top −150 gives 150. With
        // contentFraHeight 60 the threshold is 140, so the pinned header takes the state from the
        // scrolling one.
        val layoutManager = mRecyclerView?.layoutManager as LinearLayoutManager
        val findFirstVisibleItemPosition =
            layoutManager.findFirstVisibleItemPosition()
        val itemView = layoutManager.findViewByPosition(findFirstVisibleItemPosition)
        val height = itemView?.height ?: 0
        if ((findFirstVisibleItemPosition * height - (itemView?.top ?: 0)) >=
            height - (mHeaderScrollTwo?.contentFraHeight() ?: 0)
        ) {
            mHeaderFixTwo?.upDataState(mHeaderScrollTwo)
        } else {
            mHeaderScrollTwo?.upDataState(mHeaderFixTwo)
        }
    }

    fun scrollToBottom() {
        val recyclerViewLayoutManager = mRecyclerView?.layoutManager
        when (recyclerViewLayoutManager) {
            is LinearLayoutManager -> {
                // Adapter positions include header views, so 10 messages plus 1 header makes the
                // last position 10.
                val size = mData.size + (mAdapter?.headerLayoutCount ?: 0)
                if (size > 0) {
                    recyclerViewLayoutManager.scrollToPosition(size - 1)
                }
            }
        }
    }

    /**
     * Resets paging and refetches history with true; the results come back through the repository
     * callbacks.
     */
    override fun onRefresh() {
        mFirstRequest = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        pageIndex = mPrimaryPageIndex
        onRefreshNetRequest()
    }

    private fun onRefreshNetRequest() {
        mRepository.getHistoryFromService(true)
    }

    override fun onNetRequest() {
        Log.d(TAG, "onNetRequest: ")
        try {
            // A non-empty cache is shown at once and then polled for new messages. An empty cache,
            // or any exception thrown here, falls back to a full history fetch with false.
            mRepository.getCacheFromLocal {
                if (it.isNotEmpty()) {
                    chatList(it)
                    mRepository.chatLsLooperFromService()
                } else {
                    mRepository.getHistoryFromService(false)
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
            mRepository.getHistoryFromService(false)
        }
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        // This header counts in headerLayoutCount, which is why scroll positions add that count.
        mHeaderScrollTwo = OnLineMsgListHeaderTwo(_mActivity)
        mAdapter?.addHeaderView(mHeaderScrollTwo!!)
    }

    override fun listItemProviderList(): List<KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>> {
        return listOf(
            UserMsgProvider(),
            UserMsgImgProvider(),
            ServiceMsgProvider(),
            ServiceMoreMsgProvider(),
            ServiceMsgImgProvider(),
            UserMsgVideoProvider(),
            ServiceMsgVideoProvider(),
            ServiceMsgEmjProvider()
        )
    }

    override fun onDestroy() {
        // The repository receives the current messages before the fragment is torn down.
        // Afterwards the callbacks and the helper are dropped.
        mRepository.onDestroy(mData)
        super.onDestroy()
        setOnUnfilledHeight(null)
        mHelper = null
    }

    fun setWorkId(workId: String) {
        mRepository.setWorkId(workId)
    }


    fun getChatInfo(): OnLineBean? = mRepository.info


    fun onUpData() {
        if (mRepository.info != null) {

            mHeaderScrollTwo?.upData(mRepository.info)
            mHeaderFixTwo?.upData(mRepository.info)
        }
    }

    fun addChatModel(list: MutableList<ChatAddBean>) {
        // addChatLs turns the new items into list rows. These rows are appended and the list jumps
        // to the end.
        mAdapter?.addData(mRepository.addChatLs(list))
        scrollToBottom()
    }


    override fun getLastChat(): ChatListBean? {
        // Both ends return null on an empty list. Otherwise they return the chat model of the edge
        // row, which may itself be null.
        return if (mData.isEmpty()) null else mData.last().mChatModel
    }

    override fun getFirstChat(): ChatListBean? {
        return if (mData.isEmpty()) null else mData.first().mChatModel
    }


    override fun chatList(ls: List<OnLineMsgBean>) {
        Log.d(TAG, "chatList: $ls")
        // An empty result only ends the refresh indicator. Either way the list jumps to the
        // bottom.
        if (ls.isNotEmpty()) {
            loadListDate(ls)
        } else {
            onEndUp()
        }
        scrollToBottom()
    }

    override fun chatFormer(ls: List<OnLineMsgBean>) {
        if (mData.isEmpty()) {
            chatList(ls)
        } else {
            // Older messages are prepended at the top. Example: 5 new rows and 1 header give
            // position 6, which holds the message that was first before the insert. The list
            // scrolls back 32 dp so part of the older history shows.
            mAdapter?.addData(0, ls)
            val totalSize = ls.size + (mAdapter?.headerLayoutCount ?: 0)
            mRecyclerView?.scrollToPosition(totalSize)
            mRecyclerView?.smoothScrollBy(0, -SizeUtils.dp2px(32f))
        }
        // Also runs when the list was empty, so onEndUp may run twice on that path.
        onEndUp()
    }

    override fun chatListLooper(ls: List<OnLineMsgBean>) {
        if (mData.isEmpty()) {
            chatList(ls)
        } else {
            // This is checked before adding, because once rows are appended the list can scroll
            // again. Only a reader already at the bottom is carried to the new messages.
            val scrollEnd = mRecyclerView?.canScrollVertically(1) == false
            mAdapter?.addData(ls)
            if (scrollEnd) {
                scrollToBottom()
            }
        }

    }

    override fun getChatListUnRead(): List<ChatListBean> {
        val list = mutableListOf<ChatListBean>()
        mData.forEach {
            val mChatModel = it.mChatModel
            if (mChatModel != null) {
                // Only messages that have both isOnUserId and isUnRead set are collected; rows
                // without a chat model are skipped.
                if (mChatModel.isOnUserId && mChatModel.isUnRead) {
                    list.add(mChatModel)
                }
            }
        }
        return list
    }

    override fun refreshReadList(map: Map<String, String>) {
        map.forEach {
            mData.forEach { onLineMsg ->
                val mChatModel = onLineMsg.mChatModel
                // Each map key is matched against every row's chatId. A match is marked read "1",
                // takes the map value as readContent and redraws at its uiPos (0 if the model is
                // null). The cost is map size times list size.
                if (it.key == (mChatModel?.chatId ?: "")) {
                    mChatModel?.read = "1"
                    mChatModel?.readContent = it.value
                    mAdapter?.notifyItemChanged(mChatModel?.uiPos ?: 0)
                }

            }
        }
    }

    fun getServiceWorkOrderChatInfo(){
        // Delegates to the repository, which holds the work-order info set through
        // setServiceWorkOrderChatInfo.
        mRepository.getServiceWorkOrderChatInfo()
    }

}
