/*
 * Paged list of the user's tickets, built on SimpleListFragment. onInitView adds a fixed header
 * whose back text shows the title from the arguments. onNetRequest posts the current pageIndex and
 * feeds the answer to loadListDate, and convertItem fills each row. A row tap starts
 * OnLineChatFragment for that ticket.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.list_view.ls.KBaseViewHolder
import cn.seldenia.legend.htool.ui_supers.fragment.SimpleListFragment
import cn.seldenia.legend.loong_ball.LoongBall
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.my_issue_history.bean.MyHistoryBean
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.my_issue_history.bean.MyHistoryBeanList
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.OnLineChatFragment

import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post

/** The user's tickets, newest first, a page at a time; a tap opens the ticket. */
class MyHistoryFragment : SimpleListFragment<MyHistoryBean>() {

    companion object {
        /**
         * The title is kept in the arguments under mTitle, so it survives recreation and is read
         * back in onInitView.
         */
        fun newInstance(title: String?): MyHistoryFragment {
            val args = Bundle()
            args.putString("mTitle", title)
            val fragment = MyHistoryFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        addFixedHeader(R.layout.loong_my_history_fragment_header)
        // headerFixed exists only after addFixedHeader, so this lookup must follow it. The back
        // text doubles as the page title, and a tap pops this fragment.
        headerFixed?.findViewById<TextView>(R.id.mNavBack)?.apply {
            text = arguments?.getString("mTitle")
            setOnClickListener { pop() }
        }
    }

    override fun getItemLayout(): Int = R.layout.loong_my_history_fragment_item

    override fun convertItem(helper: KBaseViewHolder?, item: MyHistoryBean) {
        helper?.setText(R.id.mTitle, item.title)
            ?.setText(R.id.mState, item.state)
            ?.setText(R.id.mTime, item.time)
    }

    /**
     * pageIndex is kept by SimpleListFragment, and the answer's list is handed on as the page.
     */
    override fun onNetRequest() {
        "/serviceWorkOrderList".post()
            .addParam("page", pageIndex)
            .asyncObj(ModulesClazz(MyHistoryBeanList::class.java)) {
                success {
                    loadListDate(list)
                }
                // Both end the load as an empty page, so paging and refresh still finish.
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

    /**
     * super runs first so the base handling is kept; getItem(position) then picks the tapped
     * ticket.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        mAdapter?.let { openTicket(it.getItem(position)) }
    }

    /** Opens the chat of [ticket]. */
    private fun openTicket(ticket: MyHistoryBean) {
        // A ticket without an id returns here and opens nothing. The title goes on to the chat
        // header.
        start(OnLineChatFragment.newInstance(ticket.id ?: return, ticket.title))
    }
}
