/*
 * Shows a centred consent popup that joins a protocol text from the game config with a localized
 * privacy notice. The policy name inside the notice is coloured and tappable, and a tap opens the
 * policy page in WebViewActivity. Agreeing sets isAgree and dismisses the popup. Disagreeing keeps
 * it open and swaps the first layout for the second. System UI is hidden again when the popup is
 * dismissed.
 */
package cn.seldenia.legend.check_in

import android.annotation.SuppressLint
import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.helpers.JssSpannableString
import cn.seldenia.legend.htool.helpers.hideSysUI
import cn.seldenia.legend.htool.htool_holder.HiPath
import cn.seldenia.legend.loong_ball.LoongBall
import cn.seldenia.legend.web.WebViewActivity

import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView

/**
 * privacy policy alert dialog
 */
internal class AuthAlertDialog(context: Context) : CenterPopupView(context), View.OnClickListener {
    /**
     * Becomes true only through the agree button; the disagree button sets it back to false.
     */
    var isAgree = false
    private var mFirstLayout: View? = null
    private var mSecondLayout: View? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        mFirstLayout = findViewById(R.id.mFirstLayout)
        mSecondLayout = findViewById(R.id.mSecondLayout)
        findViewById<View>(R.id.btn_agree).setOnClickListener(this)
        findViewById<View>(R.id.btn_nu_agree).setOnClickListener(this)
        val tv = findViewById<TextView>(R.id.tv_message_content)
        tv.movementMethod = LinkMovementMethod.getInstance()
        var mProtocol = LoongBall.configurator.gameApiUrl?.protocol ?: ""
        if (mProtocol.isNotEmpty()) {
            // Turns literal backslash-n pairs from the config into real line breaks, so a value
            // like a\\nb is shown on two lines.
            mProtocol = mProtocol.replace("\\n", "\n")
        }
        val privacyPolicy = LoongBall.context.getString(R.string.loong_login_tip_2)
        val privacyPolicyContent =
            LoongBall.context.getString(R.string.loong_str_login_alert_dialog_content, privacyPolicy)
        // The whole notice is bolded, then the policy name inside it is coloured and made
        // tappable; the LinkMovementMethod set above is what lets taps reach that span.
        tv.text = JssSpannableString(context, "$mProtocol$privacyPolicyContent").first(privacyPolicyContent).bold()
            .first(privacyPolicy).textColor(R.color.loong_cs_line).onClick(tv, R.color.loong_cs_line) {
                WebViewActivity.entry(
                    LoongBall.context,
                    LoongBall.context.getString(R.string.loong_str_privacy_policy),
                    url = HiPath.policyIdeal()
                )
            }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.loong_login_alert_dialog
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_agree -> {
                isAgree = true
                dismiss()
            }
            R.id.btn_nu_agree -> {
                isAgree = false
                // Disagreeing does not dismiss; the user stays in the popup on the second layout.
                mSecondLayout?.visibility = View.VISIBLE
                mFirstLayout?.visibility = View.GONE
            }
        }
    }

    override fun getMaxWidth(): Int {
        // Caps the width at 60% of the screen, so a 1080 px wide screen gives 648.
        return (ScreenUtils.getScreenWidth() * .6f).toInt()
    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }
}
