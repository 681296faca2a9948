/*
 * Bottom popup for typing either a custom money amount or a goods count for one ChargeItem. mType
 * and mSelectedItem must be set before the popup is created, because onCreate reads them once to
 * pick the input filter and prefill the field. Tapping the confirm view copies the field into text
 * and dismisses, while hiding the keyboard dismisses without touching text.
 */
package cn.seldenia.legend.ritual_pack.sub_page.charge

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.EditText
import cn.seldenia.legend.R
import cn.seldenia.legend.ritual_pack.sub_page.charge.bean.ChargeItem
import com.lxj.xpopup.core.BottomPopupView
import kotlin.math.pow

@SuppressLint("ViewConstructor")
class NumberInputPop(context: Context) : BottomPopupView(context) {

    companion object {
        const val CusMoney = "CusMoney"
        const val GoodsNum = "GoodsNum"
    }

    private var mInput: EditText? = null
    private var mSureTv: View? = null
    var text: String = ""
    var mType: String = CusMoney
    var mSelectedItem: ChargeItem? = null

    override fun getImplLayoutId() = R.layout.loong_cus_money_input_pop

    override fun onCreate() {
        super.onCreate()
        mInput = findViewById(R.id.mInput)
        mSureTv = findViewById(R.id.mSureTv)
        var mDefaultInputText = ""
        if (mType == CusMoney) {
            // Caps the typed amount at 10^10, which is 10000000000.0.
            mInput?.filters = arrayOf(MoneyInputFilter(maxValue = 10.0.pow(10.0)))
            mInput?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            // A zero, empty or null custom amount prefills an empty field rather than showing "0".
            mDefaultInputText = if (mSelectedItem?.isCusMoneyZero() == true) {
                ""
            } else {
                mSelectedItem?.mCusMoney ?: ""
            }
            mInput?.setText(mDefaultInputText)
            // Puts the cursor after the prefilled text so typing appends to it.
            mInput?.setSelection(mDefaultInputText.length)
        } else if (mType == GoodsNum) {
            // 10^6 converted to Int gives a limit of 1000000 pieces.
            mInput?.filters = arrayOf(MaxValueInputFilter(10.0.pow(6.0).toInt()))
            mInput?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            mDefaultInputText = mSelectedItem?.goodsNumText() ?: ""
            mInput?.setText(mDefaultInputText)
            mInput?.setSelection(mDefaultInputText.length)
        }

        mSureTv?.setOnClickListener {
            // text stays "" unless the popup is closed through this confirm view.
            text = textValue()
            dismiss()
        }

    }

    private fun textValue(): String {
        // A null editable yields "" instead of the string "null".
        return "${mInput?.text ?: ""}"
    }

    /**
     * Starts at 1 so a 0 height reported before any keyboard appeared does not dismiss; for
     * example, heights 820 then 0 dismiss, but a lone 0 does not.
     */
    private var lastHeight = 1
    override fun onKeyboardHeightChange(mHeight: Int) {
        super.onKeyboardHeightChange(mHeight)
        Log.d("HeightChange", "onKeyboardHeightChange: " + mHeight)
        // A keyboard that was shown and is now hidden closes the popup
        if (lastHeight > 1 && mHeight <= 0) {
            dismiss()
        }
        if (mHeight > 0) {
            lastHeight = mHeight
        }

    }

}
