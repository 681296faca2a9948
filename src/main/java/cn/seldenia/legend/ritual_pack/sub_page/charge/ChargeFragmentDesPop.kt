/*
 * A centred popup that, in onCreate, fills its text from the bean's instructions and closes when
 * the confirm button is tapped. The bean is read only at that moment, and a null bean or null info
 * sets the text to null.
 */
package cn.seldenia.legend.ritual_pack.sub_page.charge

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import cn.seldenia.legend.R
import cn.seldenia.legend.ritual_pack.sub_page.charge.bean.ChargeBean
import com.lxj.xpopup.core.CenterPopupView

/**
 * The charge instructions of /payMain.
 */
@SuppressLint("ViewConstructor")
class ChargeFragmentDesPop(context: Context) : CenterPopupView(context) {
    private var mChargeBean: ChargeBean? = null

    /** Must be called before the popup is shown. */
    fun setMChargeBean(bean: ChargeBean?) {
        mChargeBean = bean
    }

    override fun getImplLayoutId() = R.layout.loong_charge_des_pop

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.mChargeDes).text = mChargeBean?.info?.des
        findViewById<View>(R.id.mChargeDesSure).setOnClickListener { dismiss() }
    }
}
