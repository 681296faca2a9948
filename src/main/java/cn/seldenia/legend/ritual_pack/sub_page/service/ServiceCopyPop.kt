/*
 * Centre popup reporting a copied row: onCreate puts mTitle into the title view, and the confirm
 * button dismisses the popup.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service

import android.content.Context
import android.view.View
import android.widget.TextView
import cn.seldenia.legend.R
import com.lxj.xpopup.core.CenterPopupView

/** Tells that a row's text was copied, titled with the row name; the button closes it. */
class ServiceCopyPop(context: Context) : CenterPopupView(context) {
    /**
     * Read only in onCreate, so set it before the popup is shown.
     */
    var mTitle: String? = null

    override fun getImplLayoutId(): Int = R.layout.loong_service_copy_pop

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.mTitle).text = mTitle
        findViewById<View>(R.id.mConfirm).setOnClickListener { dismiss() }
    }
}
