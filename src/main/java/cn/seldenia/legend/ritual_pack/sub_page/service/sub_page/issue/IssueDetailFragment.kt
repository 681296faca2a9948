/*
 * Shows one service question's detail and lets the user vote it helpful or not helpful.
 * newInstance stores the question id in the arguments, and onCreate reads it back. onViewCreated
 * binds the views and shows the loading state. onLazyInitView wires the clicks and calls getInfo,
 * which posts the id; on success parseData fills in the title, the HTML body and the vote state. A
 * vote posts to the operate endpoint and, on success, reloads through getInfo so the stored vote
 * is shown. Load errors appear in the StateLayout, and vote errors appear as toasts.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.issue

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.helpers.ToastView
import cn.seldenia.legend.htool.ui_supers.fragment.KBaseFragment
import cn.seldenia.legend.htool.views.htmltextview.HtmlFormatter
import cn.seldenia.legend.htool.views.htmltextview.HtmlFormatterBuilder
import cn.seldenia.legend.htool.views.htmltextview.HtmlHttpImageGetter
import cn.seldenia.legend.htool.views.statelayout.StateLayout
import cn.seldenia.legend.loong_ball.LoongBall

import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post

import org.json.JSONObject

class IssueDetailFragment : KBaseFragment(), View.OnClickListener {

    /**
     * Stays empty if the fragment was built without newInstance; the requests are still sent with
     * that empty id.
     */
    private var questionId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one written in newInstance.
        questionId = arguments?.getString("questionId","") ?: ""
    }

    override fun getLayoutId(): Int {
        return R.layout.loong_july_issue_detail_fragment
    }

    private var mZone : View? = null
    private var mNoHelpful : FrameLayout? = null
    private var mHelpful : FrameLayout? = null
    private var mLoading : StateLayout? = null
    private var mDes : TextView? = null
    private var mTitle : TextView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mZone = view.findViewById(R.id.main_zone)
        mNoHelpful = view.findViewById(R.id.mNoHelpful)
        mHelpful = view.findViewById(R.id.main_helpful)
        mLoading = view.findViewById(R.id.mLoading)
        mDes = view.findViewById(R.id.mDesTv)
        mTitle = view.findViewById(R.id.mTitleTv)
        // Loading is shown before any fetch starts, so the empty layout is never visible.
        mLoading?.setNoBackground(true)
        mLoading?.showLoading()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The ids are read from views bound in onViewCreated, so that method must already have
        // run.
        intArrayOf(
            R.id.mNavBack,
            mHelpful?.id ?: 0,
            mNoHelpful?.id ?: 0
        ).forEach { id ->
            view?.findViewById<View?>(id)?.setOnClickListener(this)
        }
        // Retry runs the same request again, with the same questionId.
        mLoading?.setRetryListener { getInfo() }
        getInfo()
    }

    private fun getInfo() {
        mLoading?.showLoading()
        "/serviceQuestionInfo".post()
            .addParam("question_id", questionId)
            .asyncJsonString { resultCall ->
                resultCall.successRaw { body ->
                    try {
                        // If parseData throws, showContent is skipped and the catch below shows
                        // the error state instead.
                        parseData(body)
                        mLoading?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mLoading?.errorText = "数据异常"
                        mLoading?.showError()
                    }
                }
                resultCall.failure {
                    mLoading?.errorText = it.msg
                    mLoading?.showError()
                }
                resultCall.cancel {
                    mLoading?.errorText = LoongBall.context.getString(R.string.loong_str_not_network)
                    mLoading?.showError()
                }
            }
    }

    private fun parseData(jsonStr:String) {
        // getJSONObject throws when "info" is missing, and that lands in the caller's catch.
        // optString gives "" for missing fields.
        val info = JSONObject(jsonStr).getJSONObject("info")
        mTitle?.text = info.optString("title")
        val content = info.optString("content")
        mDes?.let {
            it.text = HtmlFormatter.formatHtml(
                HtmlFormatterBuilder().setHtml(content).setImageGetter(
                    HtmlHttpImageGetter(it, true)))
        }
        // "1": already marked helpful, "2": already marked not helpful
        val types = info.optString("types")
        // Any other value, such as "" or "0", leaves both buttons visible and clickable and
        // main_zone shown.
        if (types == "1") {
            mNoHelpful?.visibility = View.GONE
            mNoHelpful?.isClickable = false
            mHelpful?.isClickable = false
            mHelpful?.isSelected = true
            // Hides main_zone once a vote is recorded. Clickability is turned off as well, so the
            // stored vote can't be changed.
            mZone?.visibility = View.GONE
        } else if (types == "2") {
            mHelpful?.visibility = View.GONE
            mNoHelpful?.isClickable = false
            mHelpful?.isClickable = false
            mNoHelpful?.isSelected = true
            mZone?.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.mNavBack -> pop()

            // The tags sent here are the same "1" and "2" values that parseData checks in "types".
            R.id.main_helpful -> submit("1")

            R.id.mNoHelpful -> submit("2")
        }
    }

    private fun submit(tag:String) {
        "/serviceQuestionInfoOperate".post()
            .addParam("question_id", questionId)
            .addParam("types", tag)
            .asyncJsonString(_mActivity, true) { resultCall ->
                resultCall.successRaw {
                    // Reloads the question rather than changing views here, so parseData applies
                    // the vote lock from the server's answer.
                    getInfo()
                }
                resultCall.failure {
                    // The screen keeps its current content; only a toast reports the failure.
                    ToastView.toastInfo(_mActivity, it.msg)
                }
                resultCall.cancel {
                    ToastView.toastInfo(_mActivity, LoongBall.context.getString(R.string.loong_str_not_network))
                }
            }
    }

    companion object {
        fun newInstance(questionId: String) : IssueDetailFragment {
            val args = Bundle()
            args.putString("questionId", questionId)
            val fragment = IssueDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
