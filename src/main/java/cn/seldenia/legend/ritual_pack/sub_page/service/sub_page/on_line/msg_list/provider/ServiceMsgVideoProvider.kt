/*
 * Agent video row that binds only name, time and avatar. The video itself is a clickable
 * placeholder, and a tap hands the content URL to an ACTION_VIEW intent.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.provider

import android.content.Intent
import android.net.Uri
import android.view.View

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.list_view.ls.KBaseViewHolder
import cn.seldenia.legend.htool.list_view.multi.basic.KBaseItemProvider
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A video message of the agent (the content is the video URL): a placeholder that opens the URL.
 */
class ServiceMsgVideoProvider : KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>() {

    /**
     * Registering the id here is what routes taps on that view to onChildClick.
     */
    init {
        addChildClickViewIds(R.id.mMsgVideo)
    }

    override val itemViewType: Int
        get() = OnLineMsgBean.SERVICE_VIDEO

    override val layoutId: Int
        get() = R.layout.loong_on_line_service_msg_video

    override fun convert(helper: KBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        helper?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mMsgTime, mChatModel?.dateStr)
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int) {
        super.onChildClick(helper, view, data, position)
        // A message without a model gives no URL, and the tap does nothing. Otherwise the system
        // chooses the app that opens the link.
        val url = data.mChatModel?.content ?: return
        view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
