/*
 * Shows an account and password login form inside a panel and posts the two values to "/login"
 * when the login button is tapped. The button is marked selected only when both fields are filled.
 * On success it sends a local finish broadcast, stores the returned user, passes it as JSON to
 * LoongBall's user event, logs a sign-in analytics event and finishes the host Activity.
 * Forgot-password and register taps go to callbacks set by the owner, and onPolicyAgree can block
 * a login. initView must run first because it looks up the views and wires every listener.
 */
package cn.seldenia.legend.check_in.view_panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.seldenia.legend.R
import cn.seldenia.legend.auxiliary.af_support.AnalyticsEventUtil
import cn.seldenia.legend.check_in.AuthEventProxy
import cn.seldenia.legend.check_in.receiver.AuthFinishReceiver
import cn.seldenia.legend.htool.helpers.ToastView
import cn.seldenia.legend.htool.htool_model.AuthInfo
import cn.seldenia.legend.htool.htool_model.AuthUser
import cn.seldenia.legend.htool.views.EditTextWithDelete
import cn.seldenia.legend.htool.views.abs_view_panel.AbsViewPanel
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelView
import cn.seldenia.legend.loong_ball.LoongBall
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post

class AccountLoginViewPanel(
        context: Context,
        mParentView: ViewGroup
) : AbsViewPanel(context, mParentView), View.OnClickListener {

    /**
     * These stay null until initView finds them in mContentView; every use goes through ?., so
     * earlier calls do nothing.
     */
    private var btnLogin: View? = null
    private var loginAccount: EditTextWithDelete? = null
    private var loginPass: EditTextWithDelete? = null

    override fun getLayoutId(): Int {
        return R.layout.loong_account_v2_login_view_holder
    }

    override fun initView() {
        btnLogin = mContentView?.findViewById(R.id.btn_login)
        loginPass = mContentView?.findViewById(R.id.ext_pass)
        loginAccount = mContentView?.findViewById(R.id.ext_account)

        //授权登录时预填账号列表中的第一个账号
        if (mContext is AuthEventProxy && (mContext as AuthEventProxy).isAuthLogin()) {
            val accountList = AuthInfo.getAccountList()!!
            if (accountList.size > 0) {
                // Only the first saved account's user is prefilled, and a null user becomes an
                // empty field.
                loginAccount?.setText(accountList[0].user ?: "")
            }
        }

        // Runs after each edit in either field, so the selected state tracks both fields; for
        // example, account "a" with an empty password gives false.
        loginAccount?.setOnAfterTextChanged {
            this.btnLogin?.isSelected = check()
        }

        loginPass?.setOnAfterTextChanged {
            this.btnLogin?.isSelected = check()
        }

        // A single listener (this) serves all four views, and onClick tells them apart by id.
        val ids = intArrayOf(R.id.contact_sever, R.id.ll_forget, R.id.ll_register, R.id.btn_login)
        for (id in ids) {
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }

    }


    /**
     * Keeps the base class's params but centres the panel and stretches it to the parent's width.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val loginRegisterLayoutParams = super.layoutParams()
        loginRegisterLayoutParams.gravity = Gravity.CENTER
        loginRegisterLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        return loginRegisterLayoutParams
    }

    /**
     * Set by the owning screen; if left null, the matching tap does nothing.
     */
    var forgetAction: (() -> Unit)? = null
    var registerAction: (() -> Unit)? = null
    /**
     * Only an explicit false blocks login; null or true both let onLogin continue.
     */
    var onPolicyAgree: (() -> Boolean)? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.contact_sever -> {
                // DebouncingUtils.isValid rejects repeated taps on the same view inside its
                // debounce window.
                if (DebouncingUtils.isValid(v))
                    showContactSever()
            }
            R.id.ll_forget -> {
                forgetAction?.invoke()
            }
            R.id.ll_register -> {
                registerAction?.invoke()
            }
            R.id.btn_login -> {
                // The button stays clickable when not selected, so the same filled-fields rule is
                // checked again here.
                if (check())
                    onLogin()
            }
            else -> {
            }
        }
    }

    private fun showContactSever() {
        // Casts mContext to Activity, so the panel must be built with an Activity context.
        LoongBall.userEvent().enterServiceCenter(mContext as Activity)
    }

    fun clear() {
        loginPass?.setText("")
        loginAccount?.setText("")
    }

    private fun check(): Boolean {
        // A missing view and empty text both count as not filled.
        if ((loginPass?.getTextString() ?: "").isNotEmpty() && (loginAccount?.getTextString() ?: "").isNotEmpty()) {
            return true
        }
        return false
    }

    private fun onLogin() {
        // The policy check runs before any network request is made.
        if (onPolicyAgree?.invoke() == false) {
            return
        }

        "/login".post()
                .addParam("user", loginAccount?.getTextString() ?: "")
                .addParam("pass", loginPass?.getTextString() ?: "")
                .asyncObj(mContext, ModulesClazz(AuthUser::class.java)) { res ->
                    res.success { response -> onLogInUser(response) }
                    // On failure the server's message is shown; on cancel a generic
                    // network-interruption hint is shown.
                    res.failure { ToastView.toastInfo(mContext, it.msg) }
                    res.cancel { ToastView.toastInfo(mContext, LoongBall.context.getString(R.string.loong_str_network_intgerruption_and_check__hint)) }
                }
    }

    private fun onLogInUser(response: AuthUser) {
        // LocalBroadcastManager.sendBroadcast queues delivery on the main thread, so receivers run
        // after this method returns, when the user is already saved.
        val instance = LocalBroadcastManager.getInstance(LoongBall.context)
        val intent = Intent(LoongBall.context, AuthFinishReceiver::class.java)
        intent.action = "AuthFinishReceiver"
        intent.putExtra("LogInFinish", true)
        instance.sendBroadcast(intent)
        AuthInfo.saveLogInUser(response)
        LoongBall.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        AnalyticsEventUtil.getInstance().gameSigIn()
        (mContext as Activity).finish()
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        // No animation runs here; the panel is simply made visible.
        mContentView?.visibility = View.VISIBLE
    }
}
