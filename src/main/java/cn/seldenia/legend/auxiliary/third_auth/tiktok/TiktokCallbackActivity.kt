/*
 * Receives the TikTok authorization redirect and reads the auth result from the launching intent
 * through the shared TiktokManager. It then either exchanges the code for user info or shows an
 * error. On success the user info becomes an AuthData handed to the callback registered by
 * TiktokManager.logIn, and both outcomes finish the activity. Destroying the activity clears the
 * manager's AuthApi so a later login can start a new authorization.
 */
package cn.seldenia.legend.auxiliary.third_auth.tiktok

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import cn.seldenia.legend.R
import cn.seldenia.legend.auxiliary.third_auth.tiktok.model.UserInfoTiktok
import cn.seldenia.legend.htool.helpers.ToastView
import cn.seldenia.legend.htool.helpers.otherlogin.AuthData
import cn.seldenia.legend.htool.ui_supers.activity.KBaseActivity
import cn.seldenia.legend.loong_ball.LoongBall

class TiktokCallbackActivity : KBaseActivity() {

    companion object {
        /**
         * Launches with a plain intent that carries no extras.
         */
        fun entry(activity: Activity) {
            val intent = Intent(activity, TiktokCallbackActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Granted scopes are recorded before the token exchange starts. TiktokManager posts both
     * callbacks to the main thread, so finish and the toast run there.
     */
    private fun onNotify(authCode: String, grantedPermissions: String) {
        Log.d("onNotify", "authCode received")
        TiktokManager.getInstance().updateGrantedScope(grantedPermissions)
        TiktokManager.getInstance().accessTokens(authCode, object : TiktokManager.TiktokAccessTokensCallBack {
            override fun onAccessToken(userInfo: UserInfoTiktok) {
                // callBack is nullable, so after resetCallBack the result is dropped but the
                // activity still finishes.
                TiktokManager.getInstance().callBack?.onAccessToken(AuthData("TikTok", userInfo.openId, null, userInfo.nickName,
                    4, null))
                finish()
            }

            override fun onAccessTokenFailed(mMsg: String) {
                ToastView.toastInfo(this@TiktokCallbackActivity, mMsg)
                finish()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.loong_chanel_tiktok_call_back_activity)
        // Initialize AuthResponse Object and get TikTok response
        val res = TiktokManager.getInstance().authApi?.getAuthResponseFromIntent(intent, TiktokManager.getInstance().redirectUri())
        if (res != null) {
            val authCode = res.authCode
            val grantedPermissions = res.grantedPermissions
            if (authCode.isNotEmpty()) {
                onNotify(authCode, grantedPermissions)
            } else {
                // An empty code with errorCode 0 falls through, so the activity neither toasts nor
                // finishes.
                if (res.errorCode != 0) {
                    // Message choice: errorMsg with the code first, then authError with its
                    // description, else the code with the bare authError.
                    val errMessage = if (res.errorMsg != null) {
                        LoongBall.context.getString(
                            R.string.loong_error_code_with_message,
                            res.errorCode,
                            res.errorMsg
                        )
                    } else if (res.authErrorDescription != null) {
                        LoongBall.context.getString(
                            R.string.loong_error_code_with_error_description,
                            res.authError,
                            res.authErrorDescription
                        )
                    } else {
                        LoongBall.context.getString(
                            R.string.loong_error_code_with_error,
                            res.errorCode,
                            res.authError
                        )
                    }
                    ToastView.toastInfo(this, errMessage)
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resetting authApi lets onAuthorize run again on the next logIn, because it returns early
        // while authApi is set.
        TiktokManager.getInstance().clear()
    }
}
