/*
 * Loads the account's password status, builds a panel for entering passwords, sends the change and
 * then logs the user out. onInitView hides the save button and calls requestPwdInfo; on success
 * onEditPwdInfo creates the PasswordSettingViewPanel, picks set or reset mode from "issetPwd" and
 * reveals the save button. Back and save clicks both go through onClick, and save runs sendOver,
 * which validates the panel's fields and posts them. A successful change ends in onEnterLogin,
 * which clears the user and opens the auth screen.
 */
package cn.seldenia.legend.ritual_pack.sub_page.profile.password_setting

import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.seldenia.legend.R
import cn.seldenia.legend.check_in.AuthActivity
import cn.seldenia.legend.check_in.proxy.AuthProxy
import cn.seldenia.legend.htool.helpers.ToastView
import cn.seldenia.legend.htool.ui_supers.fragment.KBaseFragment
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelProxy
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelRootView
import cn.seldenia.legend.htool.views.statelayout.StateLayout
import cn.seldenia.legend.loong_ball.LoongBall
import cn.seldenia.legend.ritual_pack.sub_page.profile.password_setting.view_panel.PasswordSettingViewPanel

import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post

import org.json.JSONObject

/**
 * M 密码设置
 */
class PasswordSettingFragment : KBaseFragment(), ViewPanelProxy, View.OnClickListener {
    private var mPanelView: ViewPanelRootView? = null
    private var mLoading: StateLayout? = null
    private var mTitleTxt: TextView? = null
    /**
     * Starts true, so the old password stays required unless the server reports an "issetPwd" of
     * "0".
     */
    private var isResetPw = true
    private var keep: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.loong_password_setting_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mPanelView = view.findViewById(R.id.mPanelView)
        mLoading = view.findViewById(R.id.mLoading)
        mTitleTxt = view.findViewById(R.id.mTitle)
        keep = view.findViewById(R.id.keep)
        view.findViewById<View>(R.id.mNavBack).setOnClickListener(this)
        keep?.setOnClickListener(this)
        // Shown again only after onEditPwdInfo parses the info, so sendOver cannot run before the
        // panel has been built.
        keep?.visibility = View.GONE
        requestPwdInfo()
    }

    private fun requestPwdInfo() {
        mLoading?.setNoBackground(true)
        mLoading?.showLoading()
        "/editPwdInfo".post().asyncJsonString {
            successRaw {
                try {
                    onEditPwdInfo(it)
                    mLoading?.showContent()
                } catch (e: Exception) {
                    e.printStackTrace()
                    mLoading?.errorText = "数据异常"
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

    private var mSettingViewHolder: PasswordSettingViewPanel? = null
    /**
     * The panel is created only when mPanelView was found; without it mSettingViewHolder stays
     * null and sendOver reads every field as empty. For example, "0" titles the page as password
     * setup and sets isResetPw false, "1" titles it as reset, and any other value leaves both the
     * title and isResetPw unchanged.
     */
    private fun onEditPwdInfo(jsonString: String) {
        // A missing "info" object throws here and is shown as the data error in requestPwdInfo.
        val json = JSONObject(jsonString).getJSONObject("info")
        val nick = json.optString("nick")
        mPanelView?.let {
            mSettingViewHolder =
                PasswordSettingViewPanel(_mActivity, it)
            mSettingViewHolder?.setOnAccountTxt(nick)
            // The panel receives true only for "1"; any other value, including an empty one,
            // passes false.
            mSettingViewHolder?.setOnResetPw("1" == json.optString("issetPwd"))
            mSettingViewHolder?.addToParent(this)
        }
        keep?.visibility = View.VISIBLE
        val issetPwd = json.optString("issetPwd")
        if (issetPwd == "1") {
            mTitleTxt?.text = _mActivity.getString(R.string.loong_pw_reset)
            isResetPw = true
        } else if (issetPwd == "0") {
            mTitleTxt?.text = _mActivity.getString(R.string.loong_pw_set)
            isResetPw = false
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> pop()
            R.id.keep -> sendOver()
        }
    }

    /**
     * Checks run in order: new password non-empty, old password non-empty only in reset mode, then
     * new equal to confirmation, stopping at the first failing check with a toast. In set mode an
     * empty old password passes and is sent as an empty "old_pass", and the confirmation is sent
     * as well under "q_pass".
     */
    private fun sendOver() {
        val newPw = mSettingViewHolder?.newPw ?: ""
        val confirmPw = mSettingViewHolder?.confirmPw ?: ""
        val primaryPw = mSettingViewHolder?.primaryPw ?: ""
        if (newPw.isEmpty()) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.loong_pwd_setting_input_pwd))
            return
        }
        if (primaryPw.isEmpty() && isResetPw) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.loong_pwd_setting_input_pri_pwd))
            return
        }
        if (newPw != confirmPw) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.loong_pwd_setting_pri_eq_new))
            return
        }
        "/editPwd".post()
            .addParam("old_pass", primaryPw)
            .addParam("new_pass", newPw)
            .addParam("q_pass", confirmPw).asyncJsonString(_mActivity, true) {
                successRaw {
                    onEnterLogin()
                }
                failure {
                    ToastView.toastInfo(_mActivity, it.msg)
                }
                cancel {
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.loong_str_not_network))
                }
            }
    }

    /**
     * After the toast, the stored user data is cleared and the auth screen is opened before the
     * hosting activity finishes, so the whole activity is left, not just this fragment.
     */
    private fun onEnterLogin() {
        ToastView.toastInfo(_mActivity, LoongBall.context.getString(R.string.loong_m_log_in_again))
        LoongBall.userEvent().userClear(_mActivity)
        AuthActivity.authEntry(_mActivity)
        _mActivity.finish()
    }

    companion object {
        fun newInstance(
        ): PasswordSettingFragment {
            val bundle = Bundle()
            val fragment = PasswordSettingFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
