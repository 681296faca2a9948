/*
 * Shows a sign-up form with account, password, confirmation and an agreement checkbox, and
 * registers the account through a POST to "/register". Input is checked locally first: agreement,
 * then non-empty account and password, then matching confirmation; any failure shows a message and
 * stops. On success the user is broadcast, saved, logged for analytics and passed to the
 * user-event callback, and every panel is closed. The agreement state comes in through onDealInit,
 * is applied to the checkbox in initView, and is reported back through onDealChange when the panel
 * is closed by removeFromParent.
 */
package cn.seldenia.legend.check_in.view_panel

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
import cn.seldenia.legend.htool.views.EditTextWithDelete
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

class SignUpViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {
    private var mAccountTv: EditTextWithDelete? = null
    private var mPassTv: EditTextWithDelete? = null
    private var mConfirmPassTv: EditTextWithDelete? = null
    private var mCheckbox: CheckBox? = null

    /**
     * Starting agreement state, also used as the reported value when the checkbox view is missing.
     */
    private var isCheckBoxChecked = false
    private var onDealChange: ((Boolean) -> Unit)? = null

    /**
     * Returns this so it can be chained; the value reaches the checkbox only if this runs before
     * initView.
     */
    fun onDealInit(isCheckBoxChecked: Boolean, onDealChange: ((Boolean) -> Unit)?): SignUpViewPanel {
        this.isCheckBoxChecked = isCheckBoxChecked
        this.onDealChange = onDealChange
        return this
    }

    override fun initView() {
        mAccountTv = mContentView?.findViewById(R.id.mAccountTv)
        mPassTv = mContentView?.findViewById(R.id.ext_pass)
        mConfirmPassTv = mContentView?.findViewById(R.id.cs_confirm_pass)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mCheckbox?.isChecked = isCheckBoxChecked
        // Back, register, agreement tip and both document links all route to onClick on this
        // panel.
        val ids = intArrayOf(R.id.cs_page_back, R.id.cs_login, R.id.btn_tip, R.id.tv_server, R.id.tv_policy)
        for (id in ids) {
            val childView = mContentView?.findViewById<View>(id)
            childView?.setOnClickListener(this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.loong_register_account_v2_view_holder
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().also {
            it.gravity = Gravity.CENTER
            it.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.cs_page_back -> {
                // Goes through removeFromParent so the current agreement state is reported to
                // onDealChange.
                removeFromParent()
            }
            R.id.cs_login -> {
                onRegister()
            }
            R.id.btn_tip, R.id.tv_policy -> {
                // The debounce check stops a quick double tap from opening two document panels.
                if (DebouncingUtils.isValid(view)) onPolicy()
            }
            R.id.tv_server -> {
                if (DebouncingUtils.isValid(view)) onServer()
            }
        }

    }

    override fun exitAnim() {

    }

    private fun onRegister() {
        val account = mAccountTv?.getTextString() ?: ""
        val password = mPassTv?.getTextString() ?: ""
        val verify = mConfirmPassTv?.getTextString() ?: ""
        // Comparing to false means a missing checkbox (null) lets registration continue.
        if (mCheckbox?.isChecked == false) {
            Toast.makeText(mContext, mContext.getString(R.string.loong_tip), Toast.LENGTH_LONG).show()
            return
        }
        // An empty confirmation is not checked here, but it fails the match below unless the
        // password is also empty.
        if (account.isEmpty() || password.isEmpty()) {
            ToastView.toastInfo(
                mContext,
                LoongBall.context.getString(R.string.loong_str_name_or_password_not_null_hint)
            )
            return
        }
        // For example, password "abc1" with confirmation "abc2" shows the mismatch message and
        // sends no request.
        if (verify != password) {
            ToastView.toastInfo(
                mContext,
                LoongBall.context.getString(R.string.loong_str_password_unequal_hint)
            )
            return
        }
        // A null channel is sent as an empty "inv" parameter.
        val inv = JChannelUtil.getChannel(mContext) ?: ""
        "/register".post()
            .addParam("user", account)
            .addParam("pass", password)
            .addParam("verify", verify)
            .addParam("inv", inv)
            .asyncObj<AuthUser>(ModulesClazz(AuthUser::class.java)) {
                success {
                    onLogInUser(it)
                }
                // Failure shows the message carried in the result, while cancel shows a generic
                // network error.
                failure {
                    ToastView.toastInfo(
                        LoongBall.context,
                        it.msg
                    )
                }
                cancel {
                    ToastView.toastInfo(
                        LoongBall.context,
                        LoongBall.context.getString(R.string.loong_str_network_connection_exception)
                    )
                }
            }
    }

    private fun onPolicy() {
        // Opens the policy page in a new panel on the same parent, given this panel's view.
        UserDealPanel(mContext, mParentView)
            .setWebUrl(HiPath.policyIdeal())
            .addToParent(mContentView)
    }

    private fun onServer() {
        UserDealPanel(mContext, mParentView)
            .setWebUrl(HiPath.serviceIdeal())
            .addToParent(mContentView)
    }

    private fun onLogInUser(user: AuthUser) {
        // The login-finished broadcast goes out before the user is saved and the other callbacks
        // run.
        val intent = Intent(LoongBall.context, AuthFinishReceiver::class.java)
        intent.action = "AuthFinishReceiver"
        intent.putExtra("LogInFinish", true)
        LocalBroadcastManager.getInstance(LoongBall.context).sendBroadcast(intent)
        AuthInfo.saveLogInUser(user)
        AnalyticsEventUtil.getInstance()
            .gameSigIn()
        ToastView.toastInfo(
            mContext,
            LoongBall.context.getString(R.string.loong_str_register_success)
        )
        // The callback receives the registered user serialized to JSON.
        LoongBall.userEvent().onLogInCallBack(GsonUtils.toJson(user))
        // Closes all panels rather than just this one, so no step of the sign-in flow stays on
        // screen.
        removeAllFromParent()
    }

    override fun enterInAnim(preView: ViewPanelView?) {
        // Keeps the previous panel's view on this content view before the enter animation starts.
        mContentView?.mPreView = preView
        SigneInAnim.enterInAnim(mContentView)
    }

    override fun onRemove() {
        // The base removal is deferred until the exit animation finishes.
        SigneInAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }

    override fun removeFromParent() {
        super.removeFromParent()
        // Reports the live checkbox state, or the starting value if the checkbox was never found.
        onDealChange?.also {
            it.invoke(mCheckbox?.isChecked ?: isCheckBoxChecked)
        }
    }
}
