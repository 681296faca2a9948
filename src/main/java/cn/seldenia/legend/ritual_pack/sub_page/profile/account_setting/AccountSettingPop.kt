/*
 * Both buttons dismiss the popup, but only the set-password button sets tips_pw first, so a
 * dismiss callback can read the flag to tell the two choices apart. Nothing here resets the flag.
 */
package cn.seldenia.legend.ritual_pack.sub_page.profile.account_setting

import android.content.Context
import android.view.View

import cn.seldenia.legend.R

import com.lxj.xpopup.core.CenterPopupView

/** Tells the user no password is set; [tips_pw] is true when they chose to set one. */
class AccountSettingPop(context: Context) : CenterPopupView(context) {
    var tips_pw = false

    override fun getImplLayoutId() = R.layout.loong_account_setting_pop

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.mSetPw).setOnClickListener {
            tips_pw = true
            dismiss()
        }
        findViewById<View>(R.id.mCancel).setOnClickListener { dismiss() }
    }
}
