/*
 * Chat screen for one ticket. onCreate reads workId from the arguments. onInitView wires the
 * title, back and send controls, then embeds an OnLineMsgListFragment given the work id, a
 * PanelSwitchHelper and an info callback. send posts the trimmed input as a text message. On
 * success it clears the input and appends the server's answer to the list; a failure or cancel
 * only shows a toast.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.helpers.ToastView
import cn.seldenia.legend.htool.ui_supers.fragment.KBaseFragment
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.bean.ChatAddBean
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.bean.ChatListBean
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.OnLineMsgListFragment
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.util.ServiceWorkOrderChatInfo

import com.effective.android.panel.PanelSwitchHelper
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post

/**
 * The online chat of one ticket: the message list with its header, and an input that sends the
 * user's messages.
 */
class OnLineChatFragment : KBaseFragment() {

    /**
     * Empty until onCreate reads the arguments; every request of this screen and of the embedded
     * list uses it.
     */
    private var workId = ""
    private var mMsgList: OnLineMsgListFragment? = null
    private var mInput: EditText? = null

    override fun getLayoutId(): Int {
        return R.layout.loong_on_line_chat_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        workId = arguments?.getString("workId") ?: ""
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // Falls back to the default chat title when the arguments carry none.
        view.findViewById<TextView>(R.id.mChatTitle).text =
            arguments?.getString("title") ?: getString(R.string.loong_chat_title)
        view.findViewById<View>(R.id.mChatBack).setOnClickListener { pop() }
        mInput = view.findViewById(R.id.mChatInput)
        view.findViewById<View>(R.id.mChatSend).setOnClickListener { send() }

        // The list reads the helper when its view is set up, so it is set before the list is added.
        val list = OnLineMsgListFragment.newInstance()
        list.setWorkId(workId)
        list.mHelper = PanelSwitchHelper.Builder(this).build()
        // Each poll brings the ticket header.
        list.setServiceWorkOrderChatInfo(object : ServiceWorkOrderChatInfo {
            override fun onSuccess() {
                // Redraws the list once the header has loaded into the repository.
                list.onUpData()
            }
        })
        // replace leaves a single list in the container. mMsgList is the handle send uses to
        // append messages.
        childFragmentManager.beginTransaction().replace(R.id.mChatContainer, list).commit()
        mMsgList = list
    }

    private fun send() {
        // Trimmed, so whitespace-only input counts as empty. A null view or null text also gives
        // an empty string, and nothing is sent.
        val text = mInput?.text?.toString()?.trim() ?: ""
        if (text.isEmpty()) return
        "/serviceWorkOrderChatAdd".post()
            .addParam("work_id", workId)
            .addParam("type", ChatListBean.TEXT)
            .addParam("content", text)
            .asyncObj(null, ModulesClazz(ChatAddBean::class.java)) {
                success {
                    // The input is cleared only after the server accepts the message, so a failed
                    // send keeps the text for another try.
                    mInput?.setText("")
                    mMsgList?.addChatModel(mutableListOf(it))
                }
                failure { ToastView.toastInfo(_mActivity, it.msg) }
                cancel { ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.loong_str_network_connection_exception)) }
            }
    }

    companion object {
        fun newInstance(workId: String, title: String?): OnLineChatFragment {
            val bundle = Bundle()
            bundle.putString("workId", workId)
            bundle.putString("title", title)
            val fragment = OnLineChatFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
