/*
 * Reuses ServiceMsgProvider's binding and changes only the row type it answers to and the layout.
 * Agent emoji messages therefore fill the same name, time, content and avatar views.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.provider

import cn.seldenia.legend.R
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

/**
 * An emoji message of the agent, drawn with the emoji images (its layout holds an EmojiTextView);
 * bound like a text message.
 */
class ServiceMsgEmjProvider : ServiceMsgProvider() {

    override val itemViewType: Int
        get() = OnLineMsgBean.SERVICE_EMJ

    override val layoutId: Int
        get() = R.layout.loong_on_line_service_msg_emj
}
