/*
 * The three password getters look up their field by id on every read, so they return the current
 * input from the inflated content view. setOnResetPw toggles only the old-password field, and the
 * other fields keep their visibility; initView does nothing.
 */
package cn.seldenia.legend.ritual_pack.sub_page.profile.password_setting.view_panel

import android.content.Context
import android.view.View
import android.widget.TextView

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.views.EditTextWithDelete
import cn.seldenia.legend.htool.views.abs_view_panel.AbsViewPanel
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelRootView

/** Password form; the old-password field shows only in reset mode. */
class PasswordSettingViewPanel(context: Context, parent: ViewPanelRootView) : AbsViewPanel(context, parent) {
    val newPw: String? get() = text(R.id.mNewPw)
    val confirmPw: String? get() = text(R.id.mConfirmPw)
    val primaryPw: String? get() = text(R.id.mPrimaryPw)

    override fun getLayoutId() = R.layout.loong_password_setting_view_panel

    override fun initView() {}

    fun setOnAccountTxt(nick: String) {
        mContentView.findViewById<TextView>(R.id.mAccountTxt).text = nick
    }

    fun setOnResetPw(reset: Boolean) {
        mContentView.findViewById<View>(R.id.mPrimaryPw).visibility = if (reset) View.VISIBLE else View.GONE
    }

    private fun text(id: Int) = mContentView.findViewById<EditTextWithDelete>(id).getTextString()
}
