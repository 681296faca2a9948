/*
 * Runs a phone-number sign-in with an SMS code. The user picks a country from a popup, which
 * replaces mCurrentCountryCode and the shown dial code. The get-code button checks the number,
 * posts /sms and, on a parseable reply, disables itself while mTimer counts down through onTimer
 * until onTheEnd. The next button checks the number, requires onPolicyAgree to return true and
 * checks the code before posting /mobile. A successful login broadcasts a finish event, stores the
 * user, reports to analytics and the LoongBall callback, and finishes the host Activity; clear and
 * both removal overrides stop the shared timer.
 */
package cn.seldenia.legend.check_in.view_panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.seldenia.legend.R
import cn.seldenia.legend.auxiliary.af_support.AnalyticsEventUtil
import cn.seldenia.legend.auxiliary.instrue.JChannelUtil
import cn.seldenia.legend.check_in.receiver.AuthFinishReceiver
import cn.seldenia.legend.helpers.KKUtil
import cn.seldenia.legend.helpers.country_code.CountryCodePanelPop
import cn.seldenia.legend.htool.helpers.ToastView
import cn.seldenia.legend.htool.helpers.timer.EndTimerListener
import cn.seldenia.legend.htool.helpers.timer.ITimerListener
import cn.seldenia.legend.htool.helpers.timer.TimerDelegate
import cn.seldenia.legend.htool.htool_model.AuthInfo
import cn.seldenia.legend.htool.htool_model.AuthUser
import cn.seldenia.legend.htool.views.EditTextWithDelete
import cn.seldenia.legend.htool.views.abs_view_panel.AbsViewPanel
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelView
import cn.seldenia.legend.loong_ball.LoongBall
import cn.seldenia.legend.web.view_holder.UserDealPanel

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.RegexUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition

import java.util.Locale

import org.json.JSONObject

class MobileAuthViewPanel(context: Context, mParentView: ViewGroup) :
        AbsViewPanel(context, mParentView), View.OnClickListener, ITimerListener, EndTimerListener {

    private var mAuthCode: EditTextWithDelete? = null
    private var getAuthCode: Button? = null
    private var mInputMobileFrame: View? = null
    private var tvCountryCode: TextView? = null
    private var mobileTv: EditTextWithDelete? = null
    private var verifyNext: TextView? = null

    /**
     * The code field is compared with Locale.CHINA.country in checkMobile and sent as sms_area to
     * /mobile; dialCode is shown in tvCountryCode and sent to /sms. Only the country popup
     * callback replaces it.
     */
    private var mCurrentCountryCode = KKUtil.createCurrentCountryCode()


    /**
     * A single timer instance is reused, and startTimer overwrites its listeners and duration on
     * every start.
     */
    private var mTimer = TimerDelegate.newInstance()

    override fun initView() {
        mAuthCode = mContentView?.findViewById(R.id.edt_mobile_reg_et)
        getAuthCode = mContentView?.findViewById(R.id.btn_mobile_reg_code)
        mInputMobileFrame = mContentView?.findViewById(R.id.mMobileInputFrame)
        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)
        tvCountryCode?.text = mCurrentCountryCode.dialCode


        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        verifyNext = mContentView?.findViewById(R.id.txt_mobile_verify_next)
        // Both text listeners compute the same condition, so the next button is selected only
        // while neither field is empty. This is visual only: onClick does not read isSelected and
        // relies on checkMobile and checkAuthCode instead.
        mAuthCode?.setOnAfterTextChanged {
            val mobile = mobileTv?.getTextString()
            val code = mAuthCode?.getTextString()
            verifyNext?.isSelected = !mobile.isNullOrEmpty() && !code.isNullOrEmpty()
        }

        mobileTv?.setOnAfterTextChanged {
            val mobile = mobileTv?.getTextString()
            val code = mAuthCode?.getTextString()
            verifyNext?.isSelected = !mobile.isNullOrEmpty() && !code.isNullOrEmpty()
        }
        // These four views all route to onClick; any id missing from the layout is skipped by the
        // safe call.
        intArrayOf(
                R.id.contact_sever,
                R.id.txt_mobile_verify_next,
                R.id.mCountryCode,
                R.id.btn_mobile_reg_code
        ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.loong_mobile_v2_login_view_holder
    }


    /**
     * Stops the countdown, makes the code button clickable again and empties both fields, so a
     * fresh code can be requested at once.
     */
    fun clear() {
        stopTimer()
        getAuthCode?.isClickable = true
        mobileTv?.setText("")
        mAuthCode?.setText("")
    }

    /**
     * Keeps the other parameters from the superclass and only centres the panel at full width.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.gravity = Gravity.CENTER
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        return params
    }

    /**
     * 设置点击事件
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.contact_sever -> {
                // DebouncingUtils.isValid rejects repeated clicks on the same view within its
                // window, so the service centre is not opened twice in a row.
                if (DebouncingUtils.isValid(v))
                    showContactSever()
            }
            R.id.mCountryCode -> {
                showCountryCode(v)
            }
            R.id.btn_mobile_reg_code -> {
                // Requesting a code checks only the phone number; the code field may still be
                // empty.
                if (checkMobile())
                    onVerify()
            }
            R.id.txt_mobile_verify_next -> {
                // 登录
                if (checkMobile()) {
                    // A null onPolicyAgree makes invoke() yield null, which is not true, so login
                    // proceeds only when a host callback is set and returns true. The order is
                    // number check, then policy, then the code check inside onLogIn.
                    if (onPolicyAgree?.invoke() == true)
                        onLogIn()
                }
            }
        }
    }


    private fun showContactSever() {
        // This cast throws if the panel was built with a non-Activity context; onLogInUser casts
        // the same way.
        LoongBall.userEvent().enterServiceCenter(mContext as Activity)
    }

    // 1. 检查手机号
    private fun checkMobile(): Boolean {
        val mobile = mobileTv?.getTextString() ?: ""
        // Only for China is the number matched against the strict mobile pattern; any other
        // country just needs a non-empty field. For example, "12345" fails with code CN but passes
        // for any other country.
        return if (mCurrentCountryCode.code == Locale.CHINA.country) {
            //区号是中国
            val mobileExact = RegexUtils.isMobileExact(mobile)
            if (!mobileExact)
                ToastView.toastInfo(mContext, mContext.getString(R.string.loong_str_illegal_phone_number_hint))
            mobileExact
        } else {
            if (mobile.isEmpty()) {
                ToastView.toastInfo(mContext, mContext.getString(R.string.loong_str_illegal_phone_number_hint_1))
                false
            } else true
        }
    }

    //2.检查验证码
    private fun checkAuthCode(): Boolean {
        // A missing field becomes "", so it fails the same way as an empty one.
        val code = mAuthCode?.getTextString() ?: ""
        return if (TextUtils.isEmpty(code)) {
            ToastView.toastInfo(mContext, LoongBall.context.getString(R.string.loong_str_enter_verification_code_alert))
            false
        } else {
            true
        }
    }

    private fun onLogIn() {
        if (!checkAuthCode())
            return
        // Reached only after both the number and the code are non-empty and the policy callback
        // returned true.
        onRegister()
    }

    private fun onRegister() {
        val code = mAuthCode?.getTextString() ?: ""
        val userName = mobileTv?.getTextString() ?: ""
        // The sms_area sent here is the country's code field, while the /sms request sends dialCode,
        // the value shown in tvCountryCode.
        "/mobile".post()
                .addParam("user", userName)
                .addParam("code", code)
                .addParam("sms_area", mCurrentCountryCode.code.toString())
                .addParam("inv", JChannelUtil.getChannel(mContext) ?: "")
                .asyncObj(mContext, ModulesClazz(AuthUser::class.java)) {
                    success {
                        // The parsed AuthUser drives the whole post-login sequence.
                        onLogInUser(it)
                    }
                    failure {
                        ToastView.toastInfo(mContext, it.msg)
                    }
                    cancel {
                        ToastView.toastInfo(
                                mContext, LoongBall.context.getString(R.string.loong_str_network_intgerruption_and_check__hint)
                        )
                    }
                }
    }

    /**
     * The finish broadcast is sent before the user is saved and before the LoongBall callback
     * runs; the panel's own Activity is finished last.
     */
    private fun onLogInUser(user: AuthUser) {
        //通知结束Activity
        LocalBroadcastManager.getInstance(LoongBall.context).sendBroadcast(
                Intent(LoongBall.context, AuthFinishReceiver::class.java)
                        .setAction("AuthFinishReceiver")
                        .putExtra("LogInFinish", true)
        )

        AuthInfo.saveLogInUser(user)
        // 数据统计 登录
        AnalyticsEventUtil.getInstance().gameSigIn()
        // The host receives the user serialized to JSON rather than the object.
        LoongBall.userEvent().onLogInCallBack(GsonUtils.toJson(user))
        (mContext as Activity).finish();
    }


    private fun onWeb(title: String, url: String) {
        // Opens the web panel on the given URL, added over this panel's content view.
        UserDealPanel(mContext, mParentView)
                .setWebUrl(url)
                .addToParent(mContentView)
    }


    private fun onVerify() {
        val mobile = mobileTv?.getTextString() ?: ""
        "/sms".post()
                .addParam("user", mobile)
                .addParam("type", "login")
                .addParam("sms_area", mCurrentCountryCode.dialCode)
                .asyncJsonString(mContext) {
                    // The raw body string is handed to onVerifyPars, so any exception thrown while
                    // parsing it lands in the catch below.
                    successRaw {
                        try {
                            onVerifyPars(it)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            val hint = LoongBall.context.getString(R.string.loong_str_network_connection_exception)
                            ToastView.toastInfo(mContext, hint)
                        }
                    }
                    failure {
                        ToastView.toastInfo(mContext, it.msg)
                    }
                    cancel {
                        val hint = mContext.getString(R.string.loong_str_network_connection_exception)
                        ToastView.toastInfo(mContext, hint)
                    }
                }
    }

    private fun onVerifyPars(s: String) {
        // 发送验证码成功
        // A malformed body throws JSONException here, which onVerify catches and reports as a
        // connection error toast; the button stays clickable.
        val jsonObject = JSONObject(s)
        // The button is disabled only after the body parsed as JSON and stays disabled until
        // onTheEnd or clear.
        getAuthCode?.isClickable = false
        // A missing or non-integer "time" falls back to the resource default. For example,
        // {"time":60} counts down from 60, while {} uses loong_base_waiting_time.
        val optInt = jsonObject.optInt("time"
                , LoongBall.context.resources.getInteger(R.integer.loong_base_waiting_time))
        startTimer(optInt.toLong())

    }


    private fun startTimer(time: Long) {
        // Listeners are set on every start so that this panel receives onTimer and onTheEnd.
        mTimer.timerListener = this
        mTimer.endTimerListener = this
        mTimer.duration = time
        // In countdown mode, onTimer receives the remaining count.
        mTimer.setIsCountDown(true)
        mTimer.startTimer()
    }

    private fun stopTimer() {
        mTimer.stopTimer()
    }


    private fun showCountryCode(v: View?) {
        val contentView = CountryCodePanelPop(mContext)
        // The popup takes the width of the phone input frame and twice its height; either value is
        // 0 if that frame was not found.
        contentView.anchorWidth = mInputMobileFrame?.getWidth() ?: 0
        contentView.mCurrentCountryCode = mCurrentCountryCode
        contentView.anchorHeight = (mInputMobileFrame?.getHeight() ?: 0) * 2
        // The selection replaces both the shown dial code and the object read by checkMobile and
        // by both requests.
        contentView.callback = {
            tvCountryCode?.text = it.dialCode
            mCurrentCountryCode = it
        }
        // Because isDestroyOnDismiss is set, each tap builds a new popup from the current
        // selection.
        XPopup.Builder(mContext)
                .hasShadowBg(false)
                .hasBlurBg(false)
                .hasStatusBarShadow(true)
                .hasNavigationBar(false)
                .isDestroyOnDismiss(true)
                .moveUpToKeyboard(false)
                .popupPosition(PopupPosition.Right)
                .asCustom(contentView)
                .show()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        // Stopping the timer here keeps countdown ticks from updating a button that is no longer
        // on screen.
        stopTimer()
    }

    /**
     * Same timer stop as removeFromParent, for the bulk removal path.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        stopTimer()
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        // Entry only makes the panel visible, with no animation.
        mContentView?.visibility = View.VISIBLE
    }

    override fun onTimer(counter: Long) {
        // The counter is formatted into the countdown string on the code button.
        getAuthCode?.text = LoongBall.context.getString(R.string.loong_str_reget_verification_code_count_down, counter.toString())
    }

    override fun onTheEnd() {
        // Re-enables the button that onVerifyPars disabled and swaps in the retry label.
        getAuthCode?.isClickable = true
        getAuthCode?.setText(R.string.loong_str_reget)
    }

    /**
     * The host sets this callback; it gates the login request, and leaving it null blocks login
     * entirely.
     */
    var onPolicyAgree: (() -> Boolean)? = null
}
