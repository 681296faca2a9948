/*
 * Coordinates the player's login state through one shared instance. onLogin stores the caller's
 * callback and opens AuthActivity. onLogInCallBack later hands the result to that callback, and
 * endLogin clears it. userClear signs out of the third-party SDK that matches the stored login
 * type, then clears the local login. It can also notify userLoginExit. Status and user queries are
 * passed on to AuthInfo.
 */
package cn.seldenia.legend.check_in.proxy

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context

import cn.seldenia.legend.R
import cn.seldenia.legend.auxiliary.third_auth.FaceBookSdkManager
import cn.seldenia.legend.auxiliary.third_auth.GoogleSdkManager
import cn.seldenia.legend.auxiliary.third_auth.LineSdkManager
import cn.seldenia.legend.auxiliary.third_auth.SevenPlayTwitterManager
import cn.seldenia.legend.auxiliary.third_auth.tiktok.TiktokManager
import cn.seldenia.legend.check_in.AuthActivity
import cn.seldenia.legend.helpers.HttpImpl
import cn.seldenia.legend.htool.helpers.ToastView
import cn.seldenia.legend.htool.htool_model.AuthInfo
import cn.seldenia.legend.htool.htool_model.AuthUser
import cn.seldenia.legend.loong_ball.LoongBall
import cn.seldenia.legend.process_request.KKThreadProxy
import cn.seldenia.legend.ritual_pack.PresentPackActivity
import cn.seldenia.legend.window_flyer.xf.KXF

import com.blankj.utilcode.util.GsonUtils

/**
 * Instances come only from the companion's instance property, because the constructor is private.
 */
class AuthProxy private constructor() {
    var userLoginExit: AuthExit? = null
    /**
     * Set by onLogin and read by onLogInCallBack; endLogin sets it back to null.
     */
    private var mAuthCallback: AuthCallback? = null

    @SuppressLint("CheckResult")
    fun onLogin(mActivity: Activity, mAuthCallback: AuthCallback?) {
        // Login starts only from the logged-out state; otherwise a toast tells the user they are
        // not logged out yet.
        if (!isLogOut()) {
            mActivity.run { ToastView.toastInfo(this, getString(R.string.loong_user_log_out_not_yet)) }
            return
        }
        this.mAuthCallback = mAuthCallback
        HttpImpl.getInstance().isEmulator()
        AuthActivity.entry(mActivity)
    }

    fun endLogin() {
        mAuthCallback = null
    }

    fun onExitLogin(mActivity: Activity) {
        userClear(mActivity, false)
    }

    fun enterUserCenter(mActivity: Activity) {
        if (isLogOut()) {
            // Passing null replaces any stored callback, so a later onLogInCallBack will not
            // report success to an earlier caller.
            onLogin(mActivity, null)
            return
        }
        PresentPackActivity.entryUserCenter(mActivity)
    }

    fun enterServiceCenter(mActivity: Activity) {
        PresentPackActivity.entryService(mActivity)
    }

    fun userClear(mActivity: Activity?, withCall: Boolean = true) {
        KXF.getInstance().onDestroy(mActivity)
        val mLoginInfo = LoongBall.userEvent().loginUserInfo()
        // Matching uses the exact, case-sensitive type string; an unknown or null type skips the
        // SDK logout, but the local login is still cleared.
        when (mLoginInfo?.mLogInType) {
            "facebook" -> deleteFacebook()
            "twitter" -> deleteTwitter()
            "google" -> deleteGoogle(mActivity ?: LoongBall.context)
            "TikTok" -> deleteTiktok()
            "line" -> deleteLINE()
        }
        AuthInfo.exitLogin()
        // onExitLogin passes false, so that path clears state without notifying userLoginExit.
        if (withCall) exit()
    }

    private fun deleteTiktok() {
        TiktokManager.getInstance().logOut()
    }

    private fun deleteFacebook() {
        FaceBookSdkManager.getInstance().logout()
    }


    private fun deleteGoogle(context: Context) {
        GoogleSdkManager.getInstance().logOut(context)
    }

    private fun deleteLINE() {
        LineSdkManager.getInstance().logOut()
    }

    private fun deleteTwitter() {
        SevenPlayTwitterManager.getInstance().logOut()
    }

    fun getUuid(): String {
        return AuthInfo.getUuid()
    }

    fun isLogOut() = AuthInfo.isLoginOut()

    fun loginUserInfoStr(): String {
        if (isLogOut()) return ""
        return GsonUtils.toJson(AuthInfo.getLogInUser())
    }

    fun loginUserInfo(): AuthUser? {
        return AuthInfo.getLogInUser()
    }

    fun onLogInCallBack(userInfoStr: String) {
        // An empty string skips the token flag but still reconfigures and still reaches the
        // callback.
        if(userInfoStr.isNotEmpty())LoongBall.configurator.withReFreshTokenOver(true)
        KKThreadProxy.onConfig(LoongBall.context)
        if (mAuthCallback != null) {
            // The user-info hint flag is set only when a login caller is waiting.
            KXF.getInstance().mHintUserInfo = true
            mAuthCallback?.onLoginSuccess(userInfoStr)
        }
    }

    fun exit() {
        userLoginExit?.onLoginExit()
    }

    companion object {
        private var mInstance: AuthProxy? = null
        val instance: AuthProxy
            get() {
                if (mInstance != null) return mInstance!!
                mInstance = AuthProxy()
                return mInstance!!
            }
    }
}
