/*
 * Routes a payment request to one of several payment flows and reports the outcome through one
 * stored listener. toPay keeps the deal parameter, then either opens a custom conversion page in a
 * web view or posts to the payment endpoint. The JSON order in that reply picks an in-app payment
 * activity, a web view or an external browser. Launched activities report back through one
 * launcher registered on the caller's activity result registry, whose callback turns the returned
 * extras into onVanish or onResult. onDestroy clears the order state and unregisters the launcher,
 * so the next payment registers it again.
 */
package cn.seldenia.legend.auxiliary.trade

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import cn.seldenia.legend.R
import cn.seldenia.legend.auxiliary.extra.ByAndroidPayingActivity
import cn.seldenia.legend.auxiliary.trade.model.PayBeanList
import cn.seldenia.legend.auxiliary.trade.ui.PayWebViewActivityPanel
import cn.seldenia.legend.htool.exchange.DealHelperDefine
import cn.seldenia.legend.htool.exchange.OnDealListener
import cn.seldenia.legend.htool.helpers.ToastView
import cn.seldenia.legend.htool.htool_model.deal_param.DealParam
import cn.seldenia.legend.loong_ball.LoongBall
import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.getReq
import com.example.game.network.ext.post
import org.json.JSONObject

class DealHelper private constructor() : DealHelperDefine<PayBeanList> {

    /**
     * Created on first use by onPayResulting and reused for every later launch; null again after
     * onDestroy.
     */
    private var mPayResult: ActivityResultLauncher<Intent>? = null

    /**
     * 交易参数
     */
    private var mParam: DealParam? = null

    /**
     * 订单数据
     */
    private var payingToOrder : JSONObject? = null

    /**
     * 支付结果监听
     */
    private var mPlayResultListener: OnDealListener? = null

    override fun toPay(mContext: Context?, mParam: DealParam?) {

        if (mParam == null) {
            return
        }

        this.mParam = mParam

        // Only "custom" skips the payment endpoint; any other type, null included, goes through
        // onPay. With a null context nothing happens, though the parameter is still stored.
        if ("custom" == mParam.payType) {

            mContext?.let { onCustomPay(it) }

        } else {

            mContext?.let { onPay(it) }

        }
    }

    override fun init(activity: Activity?) {

    }

    override fun onPayIngVersion(mVersion: Int) {

    }

    override fun isImmediacyToPay(): Boolean {

        return false
    }

    /**
     * A null parameter sends an empty money value; a cancelled request is reported as code -1 with
     * an empty message.
     */
    override fun getPayListChanel(
        mParam: DealParam?,
        mISuccess: (PayBeanList) -> Unit,
        mIError: (code: Int, msg: String) -> Unit
    ) {

        "/payments".post()
            .addParam("money", mParam?.money ?: "")
            .asyncObj(ModulesClazz(PayBeanList::class.java)) {

                success { mISuccess(it) }
                failure { mIError(it.code, it.msg) }
                cancel { mIError(-1, "") }
            }

    }

    override fun queryHistoryOrder(activity: Activity?, ignoredConsumed: Boolean) {
        //未使用
    }

    /**
     * After this, the next launch registers a fresh launcher against whatever activity it is
     * given.
     */
    override fun onDestroy() {

        mParam = null
        payingToOrder = null

        mPayResult?.let {
            it.unregister()
            mPayResult = null
        }
    }

    override fun setPlayResultListener(playResultListener: OnDealListener?) {
        mPlayResultListener = playResultListener
    }

    override fun getPlayResListener(): OnDealListener? {
        return mPlayResultListener
    }

    /**
     * 调起网关支付
     */
    private fun onPay(mContext: Context) {

        "/pay".post()
            .addParams(mParam?.toMap())
            .asyncJsonString {
                //成功
                successRaw {

                    // The raw reply must parse as a JSON object; a parse error or any exception
                    // thrown while dispatching is reported as a failed result with the data
                    // exception text.
                    try {
                        payingToOrder = JSONObject(it)
                        onParsePay(mContext)
                    }catch (e : Exception) {
                        e.printStackTrace()
                        mPlayResultListener?.onResult(false, mContext.getString(R.string.loong_data_exception))
                    }
                }
                //失败
                failure {
                    // Failure and cancellation only hide the dialog and show a toast; onResult is
                    // not called.
                    mPlayResultListener?.onShowDialog(false)
                    ToastView.toastInfo(mContext, it.msg)
                }
                cancel {
                    mPlayResultListener?.onShowDialog(false)
                    ToastView.toastInfo(mContext, mContext.getString(R.string.loong_str_network_connection_exception))
                }
            }
    }

    /**
     * 解析支付
     */
    private fun onParsePay(mContext: Context) {

        if (payingToOrder == null) {
            return
        }

        //yxpay 直接视为支付成功
        if ("yxpay" == mParam?.payType) {
            // Reported as success at once, without opening any page and without reading mode or
            // url.
            mPlayResultListener?.onResult(true, LoongBall.context.getString(R.string.loong_str_pay_success_hint))
            return
        }

        // Missing keys become empty strings, so an order without a mode matches no branch below
        // and nothing is launched.
        val mMode = payingToOrder?.optString("mode", "") ?: ""

        val mUrl = payingToOrder?.optString("url", "") ?: ""

        val referer = payingToOrder?.optString("referer", "") ?: ""


        if (isAppPayMode(mMode)) {

            // The whole order JSON is forwarded, not only the url.
            entryAndroidPay(mContext, payingToOrder.toString())

        }else {

            when(mMode) {

                "webview" -> {
                    // Registration comes first because launch goes through mPayResult, which stays
                    // null until registered.
                    onPayResulting(mContext)
                    mPayResult?.launch(PayWebViewActivityPanel.createIntent(mContext, referer, mParam?.payType ?: "", mUrl, false))
                }

                "browser" -> {
                    val uri = Uri.parse(mUrl)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    // Opens the url only if some installed app can handle it; this flow registers
                    // no result callback, so no result is reported.
                    if (intent.resolveActivity(mContext.packageManager) != null) {
                        mContext.startActivity(intent)
                    }else {
                        ToastView.toastInfo(LoongBall.context, LoongBall.context.getString(R.string.loong_str_url_error_and_retry_hint))
                    }
                }
            }
        }

    }

    /**
     * APP内调起支付
     */
    private fun entryAndroidPay(mContext: Context, dataJson: String) {

        onPayResulting(mContext)

        val map = HashMap<String, String>()

        map["payType"] = mParam?.payType ?: ""

        map["dataJson"] = dataJson

        mPayResult?.launch(ByAndroidPayingActivity.createIntent(mContext, GsonUtils.toJson(map)))
    }

    private fun isAppPayMode(payMode : String) : Boolean {
        // For example, "alipay" returns true and uses the in-app activity, while "webview" returns
        // false and falls to the when below.
        val array = arrayOf("zfypay", "alipay", "miniprogram", "heepay")
        for (item in array) {
            if (item == payMode) {
                return true
            }
        }
        return false
    }

    /**
     * 自定义支付
     */
    private fun onCustomPay(mContext: Context) {

        onPayResulting(mContext)

        // Registration throws rather than returning null, so this guard only stops the launch when
        // no launcher exists.
        if (mPayResult == null) {
            return
        }

        // The deal parameter map becomes query parameters of the conversion page, opened with an
        // empty referer and type "custom".
        mPayResult?.launch(PayWebViewActivityPanel.createIntent(mContext, "", "custom", "/conversion?/conversion.html".getReq().addParams(mParam?.toMap()).toUrlString(), false))

    }

    /**
     * 注册支付结果接收容器
     */
    private fun onPayResulting(mContext : Context) {

        if (mPayResult == null) {

            // The context must be an AppCompatActivity or the cast throws. Registering by key
            // without a lifecycle owner keeps the callback until unregister in onDestroy, and it
            // keeps the first context it captured.
            mPayResult = (mContext as AppCompatActivity).activityResultRegistry.register(TAG, PayingContract()) {

                val mLogic = it.getBooleanExtra("PayWebViewResult", false)

                // Leaving the page with back reports onVanish instead of a success or failure
                // result.
                if (it.getBooleanExtra("PAY_WEB_VIEW_BACK", false)) {
                    mPlayResultListener?.onVanish()
                    return@register
                }

                // For example, a PayWebViewResult extra of true gives the success hint; a missing
                // extra counts as false and gives the failure hint.
                val hint = mContext.getString(if (mLogic) R.string.loong_str_pay_success_hint else R.string.loong_str_pay_fail_hint)

                mPlayResultListener?.onResult(mLogic, hint)
            }
        }
    }

    companion object {

        private const val TAG = "PayingViewHolderPayHelper"
        private var mPayHelper : DealHelper? = null
        private const val PAYING_CONTRACT_RESULT_CODE = "PayIngContactResultCode"

        @JvmStatic
        fun getInstance() : DealHelper {

            // The first call creates and stores the instance; later calls return that same
            // instance.
            val mHelper = mPayHelper

            if (mHelper != null) {
                return mHelper
            }

            val helper = DealHelper()

            mPayHelper = helper
            return helper
        }
    }

    /**
     * 支付结果契约，将结果码写入返回的 Intent
     */
    class PayingContract : ActivityResultContract<Intent, Intent>() {

        /**
         * Launches the caller's intent unchanged, so the target is whatever activity that intent
         * names.
         */
        override fun createIntent(context: Context, input: Intent): Intent {
            return input
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent {

            val mIntent = intent ?: Intent()
            // The activity's result code is always added under this key; with no returned data, an
            // empty intent carries it.
            mIntent.putExtra(PAYING_CONTRACT_RESULT_CODE, resultCode)
            return mIntent
        }
    }
}
