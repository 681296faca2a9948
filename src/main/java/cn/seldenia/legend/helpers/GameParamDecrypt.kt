/*
 * Works in place on the caller's map and returns nothing. putIfAbsent keeps every key the caller
 * already put.
 */
package cn.seldenia.legend.helpers

import cn.seldenia.legend.htool.htool_holder.ConfigHolder
import cn.seldenia.legend.htool.htool_model.AuthInfo
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils

/**
 * Adds, where the caller has not set them, the parameters every request carries: the game, the device, and the logged-in user's
 * token. The server derives the token key from the same game id and device id.
 */
class GameParamDecrypt {
    fun onEncrypt(params: MutableMap<String, Any>) {
        params.putIfAbsent("game_id", ConfigHolder.getInstance().gameId)
        params.putIfAbsent("device", DeviceUtils.getUniqueDeviceId())
        params.putIfAbsent("version", AppUtils.getAppVersionName())
        // A caller's own uid and token (e.g. the account switch) win over the logged-in user's.
        if (!AuthInfo.isLoginOut()) {
            // A null user id is sent as an empty uid.
            params.putIfAbsent("uid", AuthInfo.getUserid() ?: "")
            params.putIfAbsent("token", AuthInfo.getToken())
        }
    }
}
