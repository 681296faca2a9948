/*
 * Shows a full-screen quick-login panel where the user must tick an agreement checkbox before
 * logging in as a guest. The guest login posts to "/tourist" with a channel parameter and parses
 * the reply as an AuthUser. On success it sends a local broadcast, stores the user, reports
 * analytics, hands the user as JSON to the user-event callback and finishes the hosting Activity.
 * Other buttons open the service or policy web page on top of this panel, switch to account login,
 * or close the panel. Entry and removal both play the sign-in animations.
 */
package cn.seldenia.legend.check_in.view_panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.seldenia.legend.R
import cn.seldenia.legend.auxiliary.af_support.AnalyticsEventUtil
import cn.seldenia.legend.auxiliary.instrue.JChannelUtil
import cn.seldenia.legend.check_in.SigneInAnim
import cn.seldenia.legend.check_in.receiver.AuthFinishReceiver
import cn.seldenia.legend.htool.helpers.ToastView
import cn.seldenia.legend.htool.htool_holder.HiPath
import cn.seldenia.legend.htool.htool_model.AuthInfo
import cn.seldenia.legend.htool.htool_model.AuthUser
import cn.seldenia.legend.htool.views.abs_view_panel.AbsViewPanel
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelView
import cn.seldenia.legend.loong_ball.LoongBall
import cn.seldenia.legend.web.view_holder.UserDealPanel

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post

class FastAuthViewPanel constructor(
    context: Context,
    mParentView: ViewGroup
) :
    AbsViewPanel(context, mParentView), View.OnClickListener {
    /**
     * Called just before the panel removes itself when the account-login button is tapped. If it
     * is null, the panel is only removed.
     */
    var onAccountLogin: (() -> Unit)? = null
    private var mCheckBox: CheckBox? = null
    /**
     * Read once in initView to set the checkbox's starting state. Later changes to this field do
     * not reach the box, and ticking the box does not update the field.
     */
    var isCheckBoxChecked = false

    override fun initView() {
        mCheckBox = mContentView?.findViewById<CheckBox>(R.id.main_july_mobile_reg_rb)
        mCheckBox?.isChecked = isCheckBoxChecked
        val viewId = intArrayOf(
            R.id.btn_dialog_s,
            R.id.btn_mobile_reg_clause,
            R.id.btn_mobile_reg_policy,
            R.id.btn_dialog,
            R.id.btn_tip,
            R.id.play_page_back
        )
        // Ids missing from the layout return null and are skipped by the safe call.
        for (i in viewId) {
            mContentView?.findViewById<View?>(i)
                ?.setOnClickListener(this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.loong_fast_login_dialog
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        layoutParams.gravity = Gravity.CENTER
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
        return layoutParams
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_dialog_s -> {
                // Only an explicit false blocks login. If the checkbox was not found, null ==
                // false is false, so touristLogin runs.
                if (mCheckBox?.isChecked == false) {
                    Toast.makeText(
                        LoongBall.context,
                        LoongBall.context.resources.getString(R.string.loong_tip),
                        Toast.LENGTH_LONG
                    )
                        .show()
                } else
                    touristLogin()
            }
            R.id.btn_mobile_reg_clause,
            R.id.btn_mobile_reg_policy,
            R.id.btn_tip -> {
                // Ignores repeated taps in quick succession so that several web panels are not
                // stacked.
                if (!DebouncingUtils.isValid(v)) return
                // The clause button opens the service page. Both the policy and tip buttons open
                // the policy page.
                onPolicy(if (v.id == R.id.btn_mobile_reg_clause) HiPath.serviceIdeal() else HiPath.policyIdeal())
            }
            R.id.btn_dialog -> {
                onAccountLogin?.invoke()
                removeFromParent()
            }
            R.id.play_page_back -> {
                removeFromParent()
            }
        }
    }

    private fun onPolicy(url: String) {
        // The new web panel is added over the current content view, which is passed in as its
        // previous view.
        UserDealPanel(mContext, mParentView).setWebUrl(url)
            .addToParent(mContentView)
    }

    /**
     * If the channel lookup returns null, "inv" is sent as an empty string. Exactly one of the
     * success, failure or cancel branches handles the parsed result.
     */
    private fun touristLogin() {
        "/tourist".post()
            .addParam("inv", JChannelUtil.getChannel(mContext) ?: "")
            .asyncObj(mContext, ModulesClazz(AuthUser::class.java)) { res ->
                res.success { this@FastAuthViewPanel.onLogInUser(it) }
                // Shows the message returned with the failure. A cancelled request shows a generic
                // network-error string instead.
                res.failure {
                    ToastView.toastInfo(
                        LoongBall.context,
                        it.msg
                    )
                }
                res.cancel {
                    ToastView.toastInfo(
                        LoongBall.context,
                        LoongBall.context
                            .getString(R.string.loong_str_network_connection_exception)
                    )
                }
            }
    }

    private fun onLogInUser(response: AuthUser) {
        val broadcastManager = LocalBroadcastManager.getInstance(LoongBall.context)
        // Delivered only inside this process, with the "LogInFinish" extra set to true.
        val intent = Intent(LoongBall.context, AuthFinishReceiver::class.java).apply {
            action = "AuthFinishReceiver"
            putExtra("LogInFinish", true)
        }
        broadcastManager.sendBroadcast(intent)
        AuthInfo.saveLogInUser(response)
        ToastView.toastInfo(mContext, mContext.getString(R.string.loong_str_login_success_hint))
        AnalyticsEventUtil.getInstance().gameSigIn()
        // After this callback the context is cast to Activity and finished. That cast throws if
        // the panel was built with a context that is not an Activity.
        LoongBall.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()
    }

    /**
     * The previous panel view is ignored. Only this panel's content animates in.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        SigneInAnim.enterInAnim(mContentView)
    }

    // The panel is only removed once the exit animation has finished.
    override fun onRemove() {
        SigneInAnim.exitAnim(mContentView) {
            super.onRemove()
        }

    }

    /**
     * Left empty because the exit animation already runs in onRemove.
     */
    override fun exitAnim() {

    }
}
