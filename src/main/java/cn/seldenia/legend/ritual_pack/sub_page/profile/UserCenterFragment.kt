/*
 * onInitView fills in the nick from the logged-in user info and routes four buttons to onClick.
 * onClick pushes a settings or charge fragment with start(); for logout it clears the user through
 * LoongBall and finishes the hosting activity. As a frame page it reports id 4 and stores the
 * opened flag the frame passes in.
 */
package cn.seldenia.legend.ritual_pack.sub_page.profile

import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.ui_supers.fragment.KBaseFragment
import cn.seldenia.legend.loong_ball.LoongBall
import cn.seldenia.legend.ritual_pack.sub_page.PresentPackSubPageIdeal
import cn.seldenia.legend.ritual_pack.sub_page.charge.ChargeFragment
import cn.seldenia.legend.ritual_pack.sub_page.profile.account_setting.AccountSettingFragment
import cn.seldenia.legend.ritual_pack.sub_page.profile.password_setting.PasswordSettingFragment

/**
 * User-centre page: the user's nick, entries to account setting, password setting and charge,
 * and logout.
 */
class UserCenterFragment : KBaseFragment(), PresentPackSubPageIdeal, View.OnClickListener {
    /**
     * Stays true until the frame first reports a state; isPageOpened returns this flag.
     */
    private var opened = true

    override fun getLayoutId() = R.layout.loong_user_center_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // If there is no login info, the nick is left empty.
        view.findViewById<TextView>(R.id.mNick).text = LoongBall.userEvent().loginUserInfo()?.user
        for (id in intArrayOf(R.id.mAccountSetting, R.id.mPasswordSetting, R.id.mCharge, R.id.mLogout)) {
            view.findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mAccountSetting -> start(AccountSettingFragment.newInstance(getString(R.string.loong_account_setting)))
            R.id.mPasswordSetting -> start(PasswordSettingFragment.newInstance())
            R.id.mCharge -> start(ChargeFragment.newInstance())
            R.id.mLogout -> {
                LoongBall.userEvent().userClear(_mActivity)
                _mActivity.finish()
            }
        }
    }

    override fun icon() = R.drawable.loong_user_center_icon

    override fun title() = R.string.loong_user_center

    /**
     * requireView throws if it is called before the view exists or after it is destroyed.
     */
    override fun onRootView(): View = requireView()

    override fun onPageOpenedStatus(opened: Boolean) {
        this.opened = opened
    }

    override fun isPageOpened() = opened

    override fun pageId() = 4
}
