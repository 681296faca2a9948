/*
 * Centre popup listing the questions related to one agent message. setQuestionId must come before
 * the popup is created, because onCreate posts the id to /serviceMoreQuestion and fills a simple
 * list with the returned titles. ids keeps each question id at the same index as its title in the
 * adapter. A tap posts that id to /serviceQuestionInfo and shows the HTML answer below the list.
 * Failures and cancels only show a toast.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.helpers.ToastView
import cn.seldenia.legend.htool.views.htmltextview.HtmlFormatter
import cn.seldenia.legend.htool.views.htmltextview.HtmlFormatterBuilder
import cn.seldenia.legend.htool.views.htmltextview.HtmlHttpImageGetter

import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.lxj.xpopup.core.CenterPopupView

import org.json.JSONObject

/**
 * The questions related to an agent's message; a tap on one shows its answer below the list.
 */
class ServiceMoreMsgPop(context: Context) : CenterPopupView(context) {

    /**
     * Empty until setQuestionId; onCreate sends whatever is set at that moment.
     */
    private var questionId = ""
    /**
     * Filled in step with the adapter, so ids[position] is the question of the tapped title.
     */
    private val ids = mutableListOf<String>()
    private var mAnswer: TextView? = null

    fun setQuestionId(id: String) {
        questionId = id
    }

    override fun getImplLayoutId(): Int {
        return R.layout.loong_service_more_msg_pop
    }

    override fun onCreate() {
        super.onCreate()
        mAnswer = findViewById(R.id.mMoreAnswer)
        val mList = findViewById<ListView>(R.id.mMoreList)
        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1)
        mList.adapter = adapter
        mList.setOnItemClickListener { _, _, position, _ -> showAnswer(ids[position]) }
        "/serviceMoreQuestion".post()
            .addParam("question_id", questionId)
            .asyncJsonString { resultCall ->
                resultCall.successRaw { body ->
                    val list = JSONObject(body).optJSONArray("list")
                    // A missing list gives a length of 0 and adds nothing, so the non-null
                    // assertion below runs only when the list exists.
                    for (i in 0 until (list?.length() ?: 0)) {
                        val item = list!!.getJSONObject(i)
                        // optString yields an empty string for a missing key, so a row is still
                        // added when an entry lacks its id or title.
                        ids.add(item.optString("question_id"))
                        adapter.add(item.optString("title"))
                    }
                }
                resultCall.failure { ToastView.toastInfo(context, it.msg) }
                resultCall.cancel { ToastView.toastInfo(context, context.getString(R.string.loong_str_network_connection_exception)) }
            }
    }

    /** Loads the question as the FAQ page does and shows its content. */
    private fun showAnswer(id: String) {
        "/serviceQuestionInfo".post()
            .addParam("question_id", id)
            .asyncJsonString { resultCall ->
                resultCall.successRaw { body ->
                    val content = JSONObject(body).optJSONObject("info")?.optString("content") ?: ""
                    mAnswer?.let {
                        it.text = HtmlFormatter.formatHtml(
                            HtmlFormatterBuilder().setHtml(content).setImageGetter(HtmlHttpImageGetter(it, true)))
                        // The answer view becomes visible only once formatted content has been
                        // set.
                        it.visibility = View.VISIBLE
                    }
                }
                resultCall.failure { ToastView.toastInfo(context, it.msg) }
                resultCall.cancel { ToastView.toastInfo(context, context.getString(R.string.loong_str_network_connection_exception)) }
            }
    }
}
