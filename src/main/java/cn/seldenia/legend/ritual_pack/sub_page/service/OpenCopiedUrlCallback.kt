/*
 * When the copy popup closes, uses the row's description as the address. It starts a view intent
 * from the popup's context only if URLUtil accepts the address as http or https, so a null row or
 * description opens nothing.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service

import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

/** After the copy dialog of row "3" (e.g. the community site): opens the copied address if it is a web URL. */
class OpenCopiedUrlCallback(private val pop: ServiceCopyPop, private val item: GiftFloatServiceItemList?) :
    SimpleCallback() {
    override fun onDismiss(popupView: BasePopupView) {
        val url = item?.description
        if (URLUtil.isNetworkUrl(url)) pop.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
