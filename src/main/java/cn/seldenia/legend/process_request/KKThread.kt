/*
 * Top-level request functions each post to one endpoint and handle the parsed reply in success and
 * failure blocks. Replies go into shared singletons: the analytics event list, the saved login
 * user, Hole's token flags and LoongBall.configurator. onRefreshToken and gameApi both end by
 * calling KKThreadProxy.onConfig, so a token refresh or an api reply starts a config reload.
 * historyCrash uploads stored crash text and clears it only after the upload succeeds.
 */
package cn.seldenia.legend.process_request

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.seldenia.legend.auxiliary.af_support.AdjustTokenBean
import cn.seldenia.legend.auxiliary.af_support.AnalyticsEventUtil
import cn.seldenia.legend.auxiliary.trade.DealHelper
import cn.seldenia.legend.helpers.KKUtil
import cn.seldenia.legend.htool.helpers.GameConfigBean
import cn.seldenia.legend.htool.helpers.MenuButtonReadSatuWrapper
import cn.seldenia.legend.htool.helpers.ToastView
import cn.seldenia.legend.htool.helpers.callback.CallbackManager
import cn.seldenia.legend.htool.helpers.onCacheImg
import cn.seldenia.legend.htool.htool_model.AuthInfo
import cn.seldenia.legend.htool.htool_model.AuthUser
import cn.seldenia.legend.htool.htool_model.GameApiModel
import cn.seldenia.legend.loong_ball.LoongBall

import com.blankj.utilcode.util.ActivityUtils
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post

import ikidou.reflect.TypeBuilder

/*
*
* 接口异步请求回调方法
*
* */
fun adjustEvents(){
    "/adjustEvents".post()
        .asyncObj<List<AdjustTokenBean>>(null,ModulesClazz(TypeBuilder.newInstance(MutableList::class.java).beginSubType(
            AdjustTokenBean::class.java)
            .endSubType()
            .build())){
            // The reply is parsed as a list of AdjustTokenBean, with the generic type built by
            // TypeBuilder and passed in ModulesClazz, and the whole list is handed to the
            // analytics helper.
            success {
                AnalyticsEventUtil.getInstance().addAdjustGameAppEventList(it)
            }
            failure {
                Log.d("adjustEvents","adjustEvents: ${it.msg}")
            }
        }
}


internal fun onRefreshToken(){
    "/token".post().asyncObj<AuthUser>(null, ModulesClazz(AuthUser::class.java)){
        success {
            Log.d("GameParamDecrypt","onEncrypt: token old ${AuthInfo.getToken()}")
            // The refreshToken flag is set and the new user saved before onConfig runs, so the
            // config reload starts after the token is stored.
            Hole.getIns().refreshToken = true
            AuthInfo.saveLogInUser(it)
            KKThreadProxy.onConfig(LoongBall.context)

            // A toast appears only when the logged-in user has a non-empty tips string and an
            // activity is on top; otherwise nothing is shown.
            LoongBall.userEvent().loginUserInfo()?.apply {
                tips?.run {
                    if(length > 0){
                        ActivityUtils.getTopActivity()?.let {
                            ToastView.toastUserInfo(it,this@apply.tips)
                        }
                    }
                }
            }
            Log.d("GameParamDecrypt","onEncrypt: AuthInfo token   ${AuthInfo.getToken()}")
            Log.d("GameParamDecrypt","onEncrypt: token ${it.getToken()}")
        }

        failure {
            // Any failure sets toRefreshToken. A 400 code clears it again, logs the user out and
            // broadcasts user_out_of_token with GiftBagV2Result true, which PresentPackActivity
            // acts on.
            Hole.getIns().toRefreshToken = true
            if(it.code == 400){
                Hole.getIns().toRefreshToken = false
                //退出登录
                LoongBall.userEvent().userClear(null, false)
                LocalBroadcastManager.getInstance(LoongBall.context).sendBroadcast(Intent("user_out_of_token").putExtra("GiftBagV2Result", true))
            }
        }
    }
}

fun historyCrash(){
    // An empty crash record means there is nothing to report.
    val crashInfo = KKUtil.getCrashInfo()
    if(crashInfo.isEmpty()) return

    "/error".post()
        .addParam("error",crashInfo)
        .asyncJsonString(null,true) {
            successRaw {
                // The stored crash is cleared only on success, so a failed upload leaves it to be
                // sent on the next call.
                KKUtil.saveCrash("")
            }
        }
}

fun msgReadCount(){
    // The request is skipped while the user is logged out, so no read state is fetched for a
    // missing login.
    if(LoongBall.userEvent().isLogOut()) return

    "/menuRed".post().asyncObj<MenuButtonReadSatuWrapper>(null, ModulesClazz(MenuButtonReadSatuWrapper::class.java)){
        success {
            onSaveReadSatu(it)
        }
    }
}

fun wuYiConfig(){
    "/config".post().asyncObj<GameConfigBean>(null,ModulesClazz(GameConfigBean::class.java)){
        success {
            onSaveImg(it)
        }
    }
}

/*
* 缓存图片
*
* */
private fun onSaveImg(config: GameConfigBean){
    DealHelper.getInstance().onPayIngVersion(config.googlePayNews)
    LoongBall.configurator.withGameBackground(config)
    // The pay version and background config are applied before this check, so they are stored even
    // when gameBackground is null or empty. Only a non-empty gameBackground leads to image caching
    // and the BgView callback.
    if((config.gameBackground?.length?:0) == 0 || config.gameBackground == null){
        return
    }
    onCacheImg(config.gameBackground?:"")
    // A null sdkBackGround is still passed to onCacheImg, as an empty string.
    onCacheImg(config.sdkBackGround?:"")
    CallbackManager.getInstance().getCallback("BgView")?.executeCallback(true)
}

private fun onSaveReadSatu(response: MenuButtonReadSatuWrapper){
    LoongBall.configurator.withGameMsgRead(response)
}

internal fun gameApi(context: Context){
    "/api".post().asyncObj<GameApiModel>(null, ModulesClazz(GameApiModel::class.java)){
        success {
            LoongBall.configurator.withGameApiUrl(it)
            // The API URLs are stored first, then the GameApi callback is fired with true, then
            // config is reloaded for the given context.
            CallbackManager.getInstance().getCallback("GameApi")?.executeCallback(true)
            KKThreadProxy.onConfig(context)
        }
    }
}
