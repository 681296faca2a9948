/*
 * Reports game and purchase events to both Firebase Analytics and Adjust from a single shared
 * instance. Each public method builds a Firebase bundle and an Adjust event. The Adjust event
 * token is looked up by event name in a list that addAdjustGameAppEventList fills, so that list
 * has to be set before events are sent, or the lookup returns an empty token. Money arrives as a
 * string and is parsed to a double, with zero as the fallback.
 */
package cn.seldenia.legend.auxiliary.af_support

import android.os.Bundle
import android.util.Log

import androidx.core.os.bundleOf

import cn.seldenia.legend.loong_ball.LoongBall

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.blankj.utilcode.util.DeviceUtils
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * 类的简述: 统计事件的辅助类
 */

class AnalyticsEventUtil {
    /**
     * Built once, from LoongBall.context, when the shared instance is first created.
     */
    private val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(LoongBall.context)

    //    adjust 的 token集合
    private val mAdjustEventTokenList: MutableList<AdjustTokenBean> = mutableListOf()

    companion object {
        private const val TAG = "AnalyticsEventUtil"
        private const val unit = "USD"

        private var mInstance: AnalyticsEventUtil? = null

        /**
         * 获取实例
         *
         */
        @JvmStatic
        fun getInstance(): AnalyticsEventUtil {
            // Returns the cached instance; on the first call, creates one and keeps it for all
            // later calls.
            if (mInstance != null) {
                return mInstance!!
            } else {
                mInstance = AnalyticsEventUtil()
            }
            return mInstance!!
        }
    }


//    ------------------------------- 内购事件(标准事件/必须事件/游戏角色事件)-------------------------

    /**
     * 用户ID事件
     */
    fun userId(userId: String) {
        val eventName = "userid"
        // Firebase receives the id under "value", while Adjust receives it as the callback
        // parameter "userId".
        val bundle = bundleOf("success" to true, "value" to userId)
        onLogEventFirebase(eventName, bundle)

        val mEvent = AdjustEvent(onAdjustToken(eventName))
        mEvent.addCallbackParameter("userId", userId)
        onLogEventAdjust(mEvent)
    }

    /**
     * 登录事件
     */
    fun inLogin() {
        val eventName = "login"
        val bundle = bundleOf("success" to true)
        onLogEventFirebase(eventName, bundle)
        onLogEventAdjust(AdjustEvent(onAdjustToken(eventName)))
    }

    /**
     * 创建角色事件
     */
    fun createRoleEvent() {
        val eventName = "create_game_role"
        onLogEventFirebase(eventName)
        onLogEventAdjust(AdjustEvent(onAdjustToken(eventName)))
    }

    /**
     * 充值事件
     * @param pid 订单id
     * @param money 金额
     * @param payType 支付方式
     */
    fun recharge(pid: String, money: String, payType: String) {
        // For example, "12.99" becomes 12.99, while "abc" or an empty string becomes 0.0, and then
        // nothing is sent to either service.
        val value = moneyValue(money)

        if (value == 0.0) return//金额为零不发送
        val eventName = "purchase"
        val bundle = bundleOf("value" to value, "content_type" to payType, "currency" to unit)
        //adjust 事件

        AdjustEvent(onAdjustToken(eventName)).apply {
            orderId = pid//订单ID
            // The Adjust revenue and the Firebase "currency" entry both use the same USD unit.
            setRevenue(value, unit)
        }.run {
            onLogEventAdjust(this)
        }

        //firebase 事件
        onLogEventFirebase(eventName, bundle)
    }

    /**
     * Any parse exception is caught and mapped to 0.0, which recharge treats as "do not send".
     */
    private fun moneyValue(money: String) = try {
        money.toDouble()
    } catch (e: Exception) {
        0.0
    }

    /**
     * 打开游戏事件
     */
    fun openFirst(){
        val firstOpenTag = "first_open"
        //1.
        val bundle = bundleOf("success" to true, "item_id" to DeviceUtils.getUniqueDeviceId())
        onLogEventFirebase(firstOpenTag, bundle)
        //2.
        val profileToken = onAdjustToken(firstOpenTag)
        val mEvent = AdjustEvent(profileToken)
        // Uses the same device id that goes into the Firebase bundle, so Adjust can recognise a
        // repeated first-open event from one device.
        mEvent.deduplicationId = DeviceUtils.getUniqueDeviceId()
        onLogEventAdjust(mEvent)
    }

    /**
     * 注册事件
     */
    fun gameSigIn() {
        val regTag = "sign_up"
        //1.
        val bundle = bundleOf("success" to true)
        onLogEventFirebase(regTag, bundle)
        //2.
        val profileToken = onAdjustToken(regTag)
        onLogEventAdjust(AdjustEvent(profileToken))
    }

    /**
     * 点击购买弹窗事件
     * @param money 金额
     */
    fun clickPayDialog(money: String) {
        // An empty amount sends nothing. The amount is not parsed here; it goes to Firebase
        // unchanged and to Adjust with a suffix, so "4.99" becomes "4.99_USD".
        if (money.isEmpty()) return
        val eventName = "click_purchase_dialog"
        val bundle = bundleOf(
            "success" to true,
            "value" to money
        )
        AdjustEvent(onAdjustToken(eventName)).apply {
            addCallbackParameter("money_value", money+"_USD")//自定义参数
        }.run {
            // Goes through onLogEvent, which sends to Adjust first and then to Firebase.
            onLogEvent(eventName, this, bundle)
        }

    }

//    游戏悬浮球被点击
    fun clickFloating(){}

    fun platformPackageEvent(id: String?) {}

    fun roleEvent(level: String) {}

    /**
     * 获取角色等级的token
     */
    private fun onAdjustTokenRoleLevel(mEventName: String): String {
        Log.d(TAG, "onAdjustTokenRoleLevel_mEventName: $mEventName")
        Log.d(TAG, "onAdjustToken_mAdjustEvenTokenList: $mAdjustEventTokenList")
        val token = mAdjustEventTokenList.firstOrNull { it.name == mEventName }
        Log.d(TAG, "onAdjustTokenRoleLevel_token: ${token?.token?:""}")
        return token?.token ?: ""
    }

    /**
     * 获取adjust的token
     * @param mEventName adjust事件名称
     */
    private fun onAdjustToken(mEventName: String): String {
        Log.d(TAG, "onAdjustToken_mEventName: $mEventName")
        Log.d(TAG, "onAdjustToken_mAdjustEvenTokenList: $mAdjustEventTokenList")
        // If several entries share a name, the first one wins; if the name is absent, an empty
        // string is returned.
        val token = mAdjustEventTokenList.firstOrNull { it.name == mEventName }
        Log.d(TAG, "onAdjustToken_token: ${token?.token?:""}")
        return token?.token ?: ""
    }

    //  设置添加token集合（name 是事件名称）
    fun addAdjustGameAppEventList(list: List<AdjustTokenBean>) {
        // Replaces the whole list rather than appending to it, so names from an earlier call are
        // dropped.
        mAdjustEventTokenList.clear()
        mAdjustEventTokenList.addAll(list)
    }

    //    ------------------------- Firebase&Adjust发送事件 -------------------------------
    /**
     *  Firebase&Adjust发送事件汇总
     *
     * */
    private fun onLogEvent(eventName: String, mEvent: AdjustEvent = AdjustEvent(eventName), mBundle: Bundle = bundleOf("success" to true)) {
        onLogEventAdjust(mEvent)
        onLogEventFirebase(eventName, mBundle)
    }

    private fun onLogEventAdjust(adjustEvent: AdjustEvent) {
        Adjust.trackEvent(adjustEvent)
    }


    /**
     * The default bundle, with only "success" set to true, is the one createRoleEvent relies on.
     */
    private fun onLogEventFirebase(eventName: String, mBundle: Bundle = bundleOf("success" to true)) {
        mFirebaseAnalytics.logEvent(eventName, mBundle)//事件
    }
}
