/*
 * Acts only on dismissal. If the dialog's isAgree is set, it clears the first-launch flag in
 * ConfigHolder and then runs onAgreed. A dismissal without agreement does nothing.
 */
package cn.seldenia.legend.check_in.user_account_switch

import cn.seldenia.legend.check_in.AuthAlertDialog
import cn.seldenia.legend.htool.htool_holder.ConfigHolder

import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

/**
 * When the protocol dialog closes after "agree", records the consent (so it is not asked again)
 * and goes on with onAgreed.
 */
internal class ProtocolPopupCallback(private val dialog: AuthAlertDialog, private val onAgreed: (() -> Unit)?) :
    SimpleCallback() {
    override fun onDismiss(popupView: BasePopupView) {
        // Every dismissal lands here, so isAgree alone tells a consent from a plain close.
        if (dialog.isAgree) {
            ConfigHolder.getInstance().setFirstLaunched(false)
            onAgreed?.invoke()
        }
    }
}
