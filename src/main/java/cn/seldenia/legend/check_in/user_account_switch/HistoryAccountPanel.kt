/*
 * Shows the owner's mLs list of AuthUser in a ListView and reports taps through two callbacks that
 * the owner sets. The adapter reads owner.mLs directly, so the rows follow whatever the owner
 * keeps in that list, and this panel never changes the list itself. A delete tap calls
 * onItemDeleteAction before notifyDataSetChanged, so the row only disappears if the callback
 * removes it from mLs.
 */
package cn.seldenia.legend.check_in.user_account_switch

import android.content.Context
import android.view.View
import android.widget.ListView

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.helpers.listview_adapter.CommonListviewAdapter
import cn.seldenia.legend.htool.helpers.listview_adapter.ListviewViewHolder
import cn.seldenia.legend.htool.htool_model.AuthUser
import cn.seldenia.legend.htool.views.abs_view_panel.AbsViewPanel
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelRootView

/**
 * The saved accounts (the owner's mLs) in the account drop-down. A row tap reports its index,
 * a tap on the header null (no change); a delete tap reports the index to delete.
 */
class HistoryAccountPanel(parent: ViewPanelRootView, private val owner: TokenAuthViewPanel, context: Context) :
    AbsViewPanel(context, parent) {

    var onAction: ((Int?) -> Unit)? = null
    var onItemDeleteAction: ((Int?) -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.loong_july_history_account_list

    override fun initView() {
        (mParentView.parent as View).findViewById<View>(R.id.tv_username).setOnClickListener { onAction?.invoke(null) }
        val list = mContentView.findViewById<ListView>(R.id.mAccountList)
        list.adapter = object : CommonListviewAdapter<AuthUser>(mContext, R.layout.loong_july_history_account_item, owner.mLs) {
            override fun convert(viewHolder: ListviewViewHolder?, item: AuthUser, position: Int) {
                viewHolder?.setText(R.id.tv_account, item.user)
                viewHolder?.getView<View>(R.id.iv_delete)?.setOnClickListener {
                    // position is the row's index in owner.mLs when the row was bound, since the
                    // adapter binds data[position].
                    onItemDeleteAction?.invoke(position)
                    notifyDataSetChanged()
                }
            }
        }
        // ListView positions map straight to owner.mLs indices, as no header view is added here.
        list.setOnItemClickListener { _, _, position, _ -> onAction?.invoke(position) }
    }
}
