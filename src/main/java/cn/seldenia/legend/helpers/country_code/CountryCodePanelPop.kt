/*
 * Shows CountryCodeBean.all as a single-choice list and reports the tapped entry through callback.
 * anchorWidth, anchorHeight and mCurrentCountryCode must be set before the popup is created,
 * because onCreate reads them only once.
 */
package cn.seldenia.legend.helpers.country_code

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.ListView

import cn.seldenia.legend.R

import com.lxj.xpopup.core.BasePopupView

/**
 * Lists the countries of [CountryCodeBean.all]; a tap reports the country and closes the popup.
 */
class CountryCodePanelPop(context: Context) : BasePopupView(context) {
    var anchorWidth = 0
    var anchorHeight = 0
    var mCurrentCountryCode: CountryCodeBean? = null
    var callback: ((CountryCodeBean) -> Unit)? = null

    override fun getImplLayoutId(): Int = R.layout.loong_country_code_pop

    override fun onCreate() {
        super.onCreate()
        val list = findViewById<ListView>(R.id.mCountryList)
        // Sized from the anchor when it is laid out; 0 keeps the layout's size.
        if (anchorWidth > 0) list.layoutParams.width = anchorWidth
        if (anchorHeight > 0) list.layoutParams.height = anchorHeight
        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_activated_1,
            CountryCodeBean.all.map { "${it.name} ${it.dialCode}" })
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        // indexOf uses data-class equality, so a copy with equal fields is found too; a null or
        // unlisted current country gives -1.
        list.setItemChecked(CountryCodeBean.all.indexOf(mCurrentCountryCode), true)
        list.setOnItemClickListener { _, _, position, _ ->
            callback?.invoke(CountryCodeBean.all[position])
            // The callback runs before dismiss.
            dismiss()
        }
    }
}
