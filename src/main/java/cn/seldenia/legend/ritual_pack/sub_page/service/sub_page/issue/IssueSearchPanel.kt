/*
 * Shows the search results for one text in a full-size overlay panel and reports the user's
 * choice. The owner sets the text and the click callback through the chained setters; initView
 * then shows loading and posts the text to /serviceQuestionSearch. A non-empty result fills the
 * list, and any other outcome closes the panel at once. A row tap hands its IssueSearchBean to the
 * callback and a tap on the mZone area hands null, and both then close the panel.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.issue

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.views.abs_view_panel.AbsViewPanel
import cn.seldenia.legend.htool.views.statelayout.StateLayout
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.issue.bean.IssueSearchBean
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.issue.bean.IssueSearchListBean

import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post

/**
 *
 * 描述:热门问题列表搜索界面
 */
class IssueSearchPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView),
    AdapterView.OnItemClickListener, View.OnClickListener {

    private var mSearchText: String = ""

    /**
     * Setters return this so IssueFragment can chain them; the text has to be set before initView
     * sends it.
     */
    fun setItemClickListener(mItemClickListener: ((IssueSearchBean?) -> Unit)?): IssueSearchPanel {
        this.mItemClickListener = mItemClickListener
        return this
    }

    fun setSearchText(mSearchText: String): IssueSearchPanel {
        this.mSearchText = mSearchText
        return this
    }

    private var mItemClickListener: ((IssueSearchBean?) -> Unit)? = null

    override fun initView() {
        // Asks the parent not to intercept touch events, so scrolling inside the list stays with
        // the panel.
        mContentView?.parent?.requestDisallowInterceptTouchEvent(true)
        mLoading = mContentView?.findViewById(R.id.mLoading)
        mListView = mContentView?.findViewById(R.id.mListView)
        mLoading?.setNoBackground(true)
        // ArrayAdapter writes each bean's toString() into the mIconText view of the row layout.
        mAdapter = ArrayAdapter(mContext, R.layout.loong_issue_search_pop_list_item, R.id.mIconText)

        mListView?.adapter = mAdapter
        mListView?.onItemClickListener = this

        mContentView?.findViewById<View>(R.id.mZone)?.setOnClickListener(this)
        getSearch()
    }

    private var mListView: ListView? = null
    private var mLoading: StateLayout? = null
    private var mAdapter: ArrayAdapter<IssueSearchBean>? = null

    private fun getSearch() {
        mLoading?.showLoading()
        "/serviceQuestionSearch".post()
            .addParam("search", mSearchText)
            .asyncObj(null, ModulesClazz(IssueSearchListBean::class.java)) {
                successRaw {
                    removeFromParent()
                }
                success {
                    // A null or empty list closes the panel instead of showing an empty state;
                    // addAll also refreshes the ListView.
                    if (list.isNullOrEmpty()) {
                        removeFromParent()
                    } else {
                        mLoading?.showContent()
                        list?.let { mAdapter?.addAll(it) }
                    }
                }
                failure {
                    removeFromParent()
                }
                cancel {
                    removeFromParent()
                }
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.loong_issue_search_pop
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The callback runs before the close, so the owner sees the pick while the panel is still
        // attached.
        mItemClickListener?.invoke(mAdapter?.getItem(position))
        removeFromParent()
    }

    // A close of the shown panel also tells the owner, so IssueFragment.removeAllFromParent
    // restores pull-to-refresh and hides the overlay; a replaced panel's late reply does nothing.
    override fun removeFromParent() {
        if (mContentView?.parent != null) removeAllFromParent()
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            this.gravity = Gravity.TOP
            // The panel covers the whole container.
            this.width = ViewGroup.LayoutParams.MATCH_PARENT
            this.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        // A tap on mZone counts as dismissal: the callback gets null, which IssueFragment treats
        // as no pick.
        if (v?.id == R.id.mZone) {
            mItemClickListener?.invoke(null)
            removeFromParent()
        }
    }
}
