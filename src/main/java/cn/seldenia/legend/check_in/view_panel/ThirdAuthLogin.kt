/*
 * Posts a third-party identity to /third: type, openid, nick, and the channel as inv, with a
 * missing channel sent as an empty string. On success it runs a fixed sequence: local broadcast,
 * save the user, game callback, analytics, then finish. The request is asynchronous, so the caller
 * returns before any of this happens. A failure only shows the server's message.
 */
package cn.seldenia.legend.check_in.view_panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.seldenia.legend.auxiliary.af_support.AnalyticsEventUtil
import cn.seldenia.legend.auxiliary.instrue.JChannelUtil
import cn.seldenia.legend.check_in.receiver.AuthFinishReceiver
import cn.seldenia.legend.htool.helpers.ToastView
import cn.seldenia.legend.htool.helpers.otherlogin.AuthData
import cn.seldenia.legend.htool.htool_model.AuthInfo
import cn.seldenia.legend.htool.htool_model.AuthUser
import cn.seldenia.legend.loong_ball.LoongBall
import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post

/**
 * SDK login with a third-party account (e.g. TikTok). On success the user is saved with
 * mLogInType = data.type, as the account login does; a login activity context is finished.
 */
fun thirdAuthLogin(context: Context, data: AuthData) {
    "/third".post()
        .addParam("type", data.type)
        .addParam("openid", data.openId)
        .addParam("nick", data.nickName)
        .addParam("inv", JChannelUtil.getChannel(context) ?: "")
        .asyncObj(context, ModulesClazz(AuthUser::class.java)) { res ->
            res.success { user ->
                user.mLogInType = data.type
                // The intent names both the receiver class and the action "AuthFinishReceiver";
                // LogInFinish=true marks a finished login.
                val intent = Intent(LoongBall.context, AuthFinishReceiver::class.java)
                intent.action = "AuthFinishReceiver"
                intent.putExtra("LogInFinish", true)
                LocalBroadcastManager.getInstance(LoongBall.context).sendBroadcast(intent)
                // mLogInType is set before this save and before the JSON below, so both the stored
                // user and the game see the login type.
                AuthInfo.saveLogInUser(user)
                // The game gets the whole user serialized by Gson, mLogInType included.
                LoongBall.userEvent().onLogInCallBack(GsonUtils.toJson(user))
                AnalyticsEventUtil.getInstance().gameSigIn()
                (context as? Activity)?.finish()
            }
            // A null or empty msg shows nothing, because toastInfo returns early.
            res.failure { ToastView.toastInfo(context, it.msg) }
        }
}
