/*
 * Swaps one form at a time into mFormFrame and routes button taps. showAccount and showMobile each
 * build a fresh form, give it onPolicyAgree so that it checks the agreement box before logging in,
 * and hand it to showForm. The guest, sign-up and policy panels are added over this panel's
 * content rather than into the frame. initView must run before any show call, because the forms
 * need mFormFrame.
 */
package cn.seldenia.legend.check_in.view_panel

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Toast

import cn.seldenia.legend.R
import cn.seldenia.legend.auxiliary.third_auth.tiktok.TiktokManager
import cn.seldenia.legend.htool.helpers.otherlogin.AuthData
import cn.seldenia.legend.htool.htool_holder.HiPath
import cn.seldenia.legend.htool.views.abs_view_panel.AbsViewPanel
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelView
import cn.seldenia.legend.web.view_holder.UserDealPanel

import com.blankj.utilcode.util.DebouncingUtils

/**
 * The login chooser: the account form (or the phone form) in a frame, the agreement checkbox and
 * the guest, phone and TikTok buttons. Every login needs the agreement.
 */
class AuthViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {
    private var mCheckBox: CheckBox? = null
    private var mFormFrame: ViewGroup? = null
    /**
     * The form now in mFormFrame, or null before the first showForm; it is kept so that the next
     * form and onRemove can remove it.
     */
    private var mForm: AbsViewPanel? = null

    override fun getLayoutId(): Int {
        return R.layout.loong_auth_view_holder
    }

    override fun initView() {
        mCheckBox = mContentView?.findViewById(R.id.checkbox)
        mFormFrame = mContentView?.findViewById(R.id.mFormFrame)
        intArrayOf(R.id.btn_tip, R.id.btn_account, R.id.btn_mobile, R.id.btn_guest, R.id.btn_tiktok).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
        // An account form is shown from the start, so mForm is set once initView has run.
        showAccount()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_tip -> {
                // DebouncingUtils.isValid drops a repeated tap on the same view within its short
                // window, so a quick double tap opens only one policy panel.
                if (DebouncingUtils.isValid(v))
                    UserDealPanel(mContext, mParentView).setWebUrl(HiPath.policyIdeal()).addToParent(mContentView)
            }
            R.id.btn_account -> showAccount()
            R.id.btn_mobile -> showMobile()
            R.id.btn_guest -> {
                val panel = FastAuthViewPanel(mContext, mParentView)
                // The guest panel gets the checkbox state at the moment it opens; later changes to
                // mCheckBox do not reach it.
                panel.isCheckBoxChecked = mCheckBox?.isChecked == true
                // Its account-login action swaps this panel's form back to the account form.
                panel.onAccountLogin = { showAccount() }
                panel.addToParent(mContentView)
            }
            R.id.btn_tiktok -> {
                // Only TikTok is checked here; the account and phone forms check through their own
                // onPolicyAgree hook.
                if (onPolicyAgree())
                    // mContext must be an Activity for this cast; the returned AuthData goes
                    // straight to thirdAuthLogin.
                    TiktokManager.getInstance().logIn(mContext as Activity, object : TiktokManager.TiktokLoginCallBack {
                        override fun onAccessToken(authData: AuthData) = thirdAuthLogin(mContext, authData)
                    })
            }
        }
    }

    private fun showAccount() {
        // mFormFrame is set in initView, so a call before initView throws on the !!.
        val form = AccountLoginViewPanel(mContext, mFormFrame!!)
        form.onPolicyAgree = { onPolicyAgree() }
        form.forgetAction = { showMobile() }
        // The sign-up panel starts with the current checkbox state and writes its own choice back
        // into mCheckBox through the callback.
        form.registerAction = {
            SignUpViewPanel(mContext, mParentView)
                .onDealInit(mCheckBox?.isChecked == true) { mCheckBox?.isChecked = it }
                .addToParent(mContentView)
        }
        showForm(form)
    }

    private fun showMobile() {
        val form = MobileAuthViewPanel(mContext, mFormFrame!!)
        form.onPolicyAgree = { onPolicyAgree() }
        showForm(form)
    }

    private fun showForm(form: AbsViewPanel) {
        // Removing the old form first keeps a single form in the frame.
        mForm?.removeFromParent()
        mForm = form
        form.addToParent(this)
    }

    private fun onPolicyAgree(): Boolean {
        // Returns true at once when the box is ticked; otherwise it shows the loong_tip toast and
        // returns false, so the caller skips the login.
        if (mCheckBox?.isChecked == true) return true
        Toast.makeText(mContext, mContext.getString(R.string.loong_tip), Toast.LENGTH_LONG).show()
        return false
    }

    /** Covers the panel below (the account switch); exitAnim shows it again. */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mPreView?.visibility = View.GONE
    }

    /** Removing the form also stops the phone form's countdown. */
    override fun onRemove() {
        mForm?.removeFromParent()
        super.onRemove()
    }
}
