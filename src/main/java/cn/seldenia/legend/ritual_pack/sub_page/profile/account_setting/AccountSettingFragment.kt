/*
 * Lets the user change the account's nick once the server reports whether a password exists, and
 * sends users without one to password setup first. onInitView binds the views, hides the save
 * button and calls requestPwdInfo, whose success is parsed by onEditPwdInfo. That parse either
 * reveals the save button, which runs onKeep, or opens a popup once; dismissing the popup either
 * starts PasswordSettingFragment or closes this page. The isFirstRequestWp flag, set only on the
 * no-password path, makes onSupportVisible fetch the info again whenever the page becomes visible
 * later, such as after returning from password setup.
 */
package cn.seldenia.legend.ritual_pack.sub_page.profile.account_setting

import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.helpers.ToastView
import cn.seldenia.legend.htool.ui_supers.fragment.KBaseFragment
import cn.seldenia.legend.htool.views.EditTextWithDelete
import cn.seldenia.legend.htool.views.loading_layout.LoadingLayout
import cn.seldenia.legend.loong_ball.LoongBall
import cn.seldenia.legend.ritual_pack.sub_page.profile.password_setting.PasswordSettingFragment

import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

import org.json.JSONObject

/**
 * M 账户设置
 */
class AccountSettingFragment : KBaseFragment() {
    /**
     * Filled from the "title" argument in onCreate and shown in onInitView; it stays empty when
     * there are no arguments or no such key.
     */
    private var mTitle = ""
    private var mLoading: LoadingLayout? = null
    private var mAccountPri: TextView? = null
    private var mInputAccountNew: EditTextWithDelete? = null
    private var mSettingPassWord: EditTextWithDelete? = null
    private var mKeep: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.loong_account_setting_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            mTitle = args.getString("title") ?: ""
        }
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<TextView>(R.id.mTitle).text = mTitle
        view.findViewById<View>(R.id.mNavBack)?.setOnClickListener { pop() }
        mLoading = view.findViewById(R.id.mLoading)
        mAccountPri = view.findViewById(R.id.mAccountPri)
        mInputAccountNew = view.findViewById(R.id.account_setting_input_account_new)
        mSettingPassWord = view.findViewById(R.id.account_setting_pass_word)
        mKeep = view.findViewById(R.id.keep)
        mKeep?.setOnClickListener {
            onKeep()
        }
        // Hidden until onEditPwdInfo learns that a password is already set, so saving is not
        // offered before the info loads or while no password exists.
        mKeep?.visibility = View.GONE
        requestPwdInfo()
    }

    /**
     * Checks the new nick first, then the password, showing a toast and stopping at the first
     * empty one; only when both are filled does it post them to "/editAccount" as "nick" and
     * "pwd". On success the page closes, a server failure shows its own message and a cancelled
     * request shows the no-network text.
     */
    private fun onKeep() {
        val newAccount = mInputAccountNew?.getTextString() ?: ""
        val password = mSettingPassWord?.getTextString() ?: ""
        if (newAccount.isEmpty()) {
            ToastView.toastInfo(_mActivity, LoongBall.context.getString(R.string.loong_account_setting_input_account_new))
            return
        }
        if (password.isEmpty()) {
            ToastView.toastInfo(_mActivity, LoongBall.context.getString(R.string.loong_account_setting_input_pass_word))
            return
        }
        "/editAccount".post()
            .addParam("pwd", password)
            .addParam("nick", newAccount)
            .asyncJsonString(_mActivity, true) {
                successRaw {
                    ToastView.toastInfo(_mActivity, LoongBall.context.getString(R.string.loong_account_setting_succeed))
                    pop()
                }
                failure {
                    ToastView.toastInfo(_mActivity, it.msg)
                }
                cancel {
                    ToastView.toastInfo(_mActivity, LoongBall.context.getString(R.string.loong_str_not_network))
                }
            }
    }

    /**
     * Becomes true only when the server reports no password; from then on each onSupportVisible
     * call reloads the info.
     */
    private var isFirstRequestWp = false
    /**
     * Shows the loading state, then shows the content after a successful parse, or switches to the
     * error state with the parse, server or no-network message.
     */
    private fun requestPwdInfo() {
        mLoading?.showLoading()
        "/editPwdInfo".post().asyncJsonString {
            successRaw {
                try {
                    onEditPwdInfo(it)
                    mLoading?.showContent()
                } catch (e: Exception) {
                    e.printStackTrace()
                    mLoading?.errorText = LoongBall.context.getString(R.string.loong_data_exception)
                    mLoading?.showError()
                }
            }
            failure {
                mLoading?.errorText = it.msg
                mLoading?.showError()
            }
            cancel {
                mLoading?.errorText = LoongBall.context.getString(R.string.loong_str_not_network)
                mLoading?.showError()
            }
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        if (isFirstRequestWp) {
            requestPwdInfo()
        }
    }

    /**
     * For example, an "issetPwd" of "0" opens the popup and sets the reload flag, while "1", an
     * empty value or any other string shows the save button instead.
     */
    private fun onEditPwdInfo(jsonString: String) {
        // getJSONObject throws when "info" is absent; requestPwdInfo catches that and shows the
        // data error.
        val json = JSONObject(jsonString).getJSONObject("info")
        val nick = json.optString("nick")
        mAccountPri?.text = nick
        val issetPwd = json.optString("issetPwd")
        if (issetPwd == "0") {
            isFirstRequestWp = true
            showPop()
        } else {
            mKeep?.visibility = View.VISIBLE
        }
    }

    /**
     * Set in showPop and not cleared anywhere in this class, so a later reload that again reports
     * no password does not open a second popup.
     */
    private var accountSettingPop: AccountSettingPop? = null
    private fun showPop() {
        if(accountSettingPop!=null){
            return
        }
        accountSettingPop = AccountSettingPop(_mActivity)
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .setPopupCallback(object : SimpleCallback() {
                // Reads tips_pw from the popup at dismissal time: true starts password setting on
                // top of this page, anything else closes this page.
                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    val pop = accountSettingPop
                    if (pop != null && pop.tips_pw) {
                        toPw()
                    } else {
                        pop()
                    }
                }
            })
            .asCustom(accountSettingPop).show()
    }

    private fun toPw() {
        start(PasswordSettingFragment.newInstance())
    }

    companion object {
        fun newInstance(
            title: String
        ): AccountSettingFragment {
            val bundle = Bundle()
            val fragment = AccountSettingFragment()
            bundle.putString("title", title)
            fragment.arguments = bundle
            return fragment
        }
    }
}
