/*
 * Shows a paged list of questions from /serviceQuestionList and lets the user search them through
 * an overlay. Every edit of the search box goes through showPop, which closes the previous
 * IssueSearchPanel and, for non-empty text, builds a new one inside mPanelView, fades mContent in
 * and turns pull-to-refresh off. A pick in the panel is added as a tag to the list header, opens
 * IssueDetailFragment and clears the box, which runs showPop again and hides the overlay. The
 * ViewPanelProxy overrides take the topmost panel view off mPanelView and, on a full close,
 * restore refresh and fade the overlay out; back presses close an open panel before leaving the
 * fragment.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.issue

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.helpers.goneAlphaAnimation
import cn.seldenia.legend.htool.helpers.visibleAlphaAnimation
import cn.seldenia.legend.htool.list_view.ls.KBaseViewHolder
import cn.seldenia.legend.htool.ui_supers.fragment.SimpleListFragment
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelProxy
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelRootView
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelView
import cn.seldenia.legend.loong_ball.LoongBall
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.issue.bean.IssueBean
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.issue.bean.IssueBeanList

import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post

/**
 *
 * 描述:热门问题首页
 */
class IssueFragment : SimpleListFragment<IssueBean>(), View.OnClickListener, ViewPanelProxy {

    companion object {
        private const val TAG = "IssueFragment"

        /**
         * Passes the title through the arguments Bundle under "mTitle", which onCreate reads back;
         * missing arguments or a missing key leave it empty.
         */
        fun newInstance(mTitle: String): IssueFragment {
            val args = Bundle()
            args.putString("mTitle", mTitle)
            val fragment = IssueFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var mTitle = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle = arguments?.getString("mTitle", "") ?: ""
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        addBagLayout(R.layout.loong_cs_bg_layout)
        addFixedHeader(R.layout.loong_issue_fragment_header)
        addFixedContent(R.layout.loong_issue_fragment_content)
        // The title is shown as the text of the back button.
        headerFixed?.findViewById<TextView>(R.id.mNavBack)?.text = mTitle
        // mPanelView is the container that search panels are added to; showPop casts it to
        // ViewGroup, so it has to be found here before any text is typed.
        mPanelView = mContent?.findViewById(R.id.mContainer)
        view?.findViewById<View>(R.id.mNavBack)?.setOnClickListener(this)
        mSearch = view?.findViewById(R.id.mSearchTv)
        mSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Runs on every edit, including the clear that follows a pick.
            override fun afterTextChanged(s: Editable?) {
                showPop()
            }
        })
    }

    private var mSearch: EditText? = null
    private var mIssueSearchHolder: IssueSearchPanel? = null

    private fun showPop() {
        // The previous panel is closed first so that panels never stack; its removeFromParent does
        // nothing once it is detached.
        mIssueSearchHolder?.removeFromParent()
        val searchText = mSearch?.text?.toString() ?: ""
        // Empty text, for example after the box is cleared, only fades the overlay out.
        if (searchText.isEmpty()) {
            mContent?.goneAlphaAnimation()
            return
        }
        mContent?.visibleAlphaAnimation()
        // Pull-to-refresh stays off while the search overlay is up. removeAllFromParent turns it
        // back on according to isAlwaysRefresh.
        mSwipeRefreshLayout?.isEnabled = false
        mIssueSearchHolder = IssueSearchPanel(_mActivity, mPanelView as ViewGroup)
                .setSearchText(searchText)
                .setItemClickListener {
                    // The item is null when the panel's mZone area is tapped: then no tag is added
                    // and no page opens, but the box is still cleared.
                    hideSoftInput()
                    it?.let {
                        mHeader?.addTag(it)
                    }
                    // The debounce key is per question id: a second tap on the same question
                    // within 2000 ms is ignored, while a different id gets its own key.
                    if (DebouncingUtils.isValid("IssueFragment-${it?.question_id}", 2000L)) {
                        it?.let {
                            start(IssueDetailFragment.newInstance(it.question_id))
                        }
                    }
                    // Clearing the text re-enters showPop with empty text, which closes the panel
                    // and fades the overlay.
                    mSearch?.setText("")
                    mContent?.goneAlphaAnimation()
                }
        // The fragment is passed as owner, so the panel's close reaches removeAllFromParent here.
        mIssueSearchHolder?.addToParent(this)
    }

    private var mPanelView: ViewPanelRootView? = null
    override fun onReViews() {
        super<ViewPanelProxy>.onReViews()
    }

    /**
     * If a panel view is on top of mPanelView, back closes it through its proxy and the press is
     * consumed; otherwise the fragment handles back as usual.
     */
    override fun onBackPressedSupport(): Boolean {
        val view = mPanelView?.getLastViewHolderContentView()
        return if (view != null) {
            view.mCurrentProxy?.removeFromParent()
            true
        } else {
            super.onBackPressedSupport()
        }
    }

    /**
     * After the proxy's own handling, the topmost content view is taken off mPanelView if there is
     * one.
     */
    override fun removeFromParent() {
        super<ViewPanelProxy>.removeFromParent()
        mPanelView?.getLastViewHolderContentView().apply {
            if (this != null) {
                mPanelView?.removeView(this)
            }
        }
    }

    override fun removeAllFromParent() {
        super<ViewPanelProxy>.removeAllFromParent()
        mPanelView?.getLastViewHolderContentView().apply {
            if (this != null) {
                mPanelView?.removeView(this)
            }
        }
        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh
        mContent?.goneAlphaAnimation()
    }

    override fun addToParent(proxy: ViewPanelProxy) {
        super<ViewPanelProxy>.addToParent(proxy)
    }

    override fun addToParent(view: ViewPanelView) {
        super<ViewPanelProxy>.addToParent(view)
    }

    override fun onStateChanged(lifecycle: LifecycleOwner, state: Lifecycle.Event) {
        super<ViewPanelProxy>.onStateChanged(lifecycle, state)
    }

    private var mHeader: IssueFragmentListHeaderView? = null

    /**
     * The header collects picked search results as tags (see showPop) and opens their detail page;
     * its debounce is keyed by the fragment's view rather than by question id.
     */
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        mHeader = IssueFragmentListHeaderView(_mActivity)
        mHeader?.setOnItemClick {
            if (DebouncingUtils.isValid(requireView())) {
                it?.let {
                    start(IssueDetailFragment.newInstance(it.question_id))
                }
            }
        }
        mAdapter?.addHeaderView(mHeader!!)
    }

    /**
     * Requests the current pageIndex; every outcome ends in loadListDate, with null for a raw
     * reply, a failure or a cancel, and failure and cancel also report a message through onFailed.
     */
    override fun onNetRequest() {
        "/serviceQuestionList".post()
                .addParam("page", pageIndex)
                .asyncObj(null, ModulesClazz(IssueBeanList::class.java)) {
                    successRaw {
                        loadListDate(null)
                    }
                    success {
                        loadListDate(list)
                    }
                    failure {
                        loadListDate(null)
                        onFailed(it.msg)
                    }
                    cancel {
                        loadListDate(null)
                        onFailed(LoongBall.context.getString(R.string.loong_str_not_network))
                    }
                }
    }

    override fun getItemLayout(): Int {
        return R.layout.loong_issue_fragment_list_item
    }

    /**
     * Binds title and description into the row layout from getItemLayout.
     */
    override fun convertItem(holder: KBaseViewHolder?, item: IssueBean) {
        holder?.setText(R.id.mTitle, item.title)
                ?.setText(R.id.mDes, item.description)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val item = mAdapter?.getItem(position)
        // Same 2000 ms per-id debounce as a search pick; a missing item opens the detail page with
        // an empty id.
        if (DebouncingUtils.isValid("IssueFragment-${item?.question_id}", 2000L)) {
            start(IssueDetailFragment.newInstance(item?.question_id ?: ""))
        }
    }

    /**
     * Only the back button is registered with this listener, in onInitView.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.mNavBack) {
            pop()
        }
    }
}
