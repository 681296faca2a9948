/*
 * Hosts the login flow as a stack of view panels in one root view. onCreate picks the first panel:
 * the account-switch panel when the login is not authorised and saved accounts exist, else the
 * login panel. A local broadcast "AuthFinishReceiver" with LogInFinish=true closes the activity.
 * onDestroy unregisters that receiver and ends the game's login callback.
 */
package cn.seldenia.legend.check_in

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.seldenia.legend.R
import cn.seldenia.legend.check_in.receiver.AuthFinishReceiver
import cn.seldenia.legend.check_in.user_account_switch.TokenAuthViewPanel
import cn.seldenia.legend.check_in.view_panel.AuthViewPanel
import cn.seldenia.legend.htool.htool_model.AuthInfo
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelProxy
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelRootView
import cn.seldenia.legend.loong_ball.LoongBall

/**
 * Hosts the login panels (it owns the first one): the account switch when accounts are saved,
 * else the login chooser. Closes when a panel reports a finished login.
 */
class AuthActivity : AppCompatActivity(), AuthEventProxy, ViewPanelProxy {
    private var mRoot: ViewPanelRootView? = null
    /**
     * Registered in onCreate and unregistered in onDestroy, so it acts only while the activity
     * exists.
     */
    private val mFinishReceiver = AuthFinishReceiver { finish() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.loong_auth_activity)
        val root = findViewById<ViewPanelRootView>(R.id.mRoot)
        mRoot = root
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(mFinishReceiver, IntentFilter("AuthFinishReceiver"))
        // An authorised login always opens the login panel, even when accounts are saved; no saved
        // accounts also gives the login panel.
        if (!isAuthLogin() && !AuthInfo.getAccountList().isNullOrEmpty()) {
            root.addViewHolder(this, TokenAuthViewPanel(this, root))
        } else {
            root.addViewHolder(this, AuthViewPanel(this, root))
        }
    }

    override fun isAuthLogin(): Boolean = intent.getBooleanExtra(AUTH_LOGIN, false)

    /** Back removes the top panel; on the first panel it closes the login. */
    override fun onBackPressed() {
        val top = mRoot?.lastViewHolderContentView
        // A panel with a previous view sits above another panel, so it is removed; the bottom
        // panel has no previous view.
        if (top?.mPreView != null) top.mCurrentProxy?.removeFromParent() else finish()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinishReceiver)
        // The game's login callback lives only as long as the login UI.
        LoongBall.userEvent().endLogin()
        super.onDestroy()
    }

    companion object {
        private const val AUTH_LOGIN = "isAuthLogin"

        @JvmStatic
        fun entry(activity: Activity) = start(activity, false)

        /** After the token expired. */
        @JvmStatic
        fun outTokenEntry(activity: Activity) = start(activity, true)

        /** After a password change. */
        @JvmStatic
        fun authEntry(activity: Activity) = start(activity, true)

        /**
         * The three entries differ only in the flag that isAuthLogin reads back: entry passes
         * false, while outTokenEntry and authEntry pass true.
         */
        private fun start(activity: Activity, authLogin: Boolean) {
            activity.startActivity(Intent(activity, AuthActivity::class.java).putExtra(AUTH_LOGIN, authLogin))
        }
    }
}
