/*
 * Gson-mapped charge option whose custom flag, display text and goods count are derived from its
 * raw fields. A missing or empty pay_id reads as "-1", which marks the item as custom; onMoney
 * then shows mCusMoney instead of money, each followed by the parent's currency.
 */
package cn.seldenia.legend.ritual_pack.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

data class ChargeItem(
    @SerializedName("parent") var parent: ChargeBeanFameAccountType? = null,
    @SerializedName("pay_id") val pay_id: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("money") var money: String? = null,
    @SerializedName("usdMoney") var usdMoney: String? = "0",
    @SerializedName("mCusMoney") var mCusMoney: String? = "0",
    @SerializedName("mCusMoneyRate") var mCusMoneyRate: String? = "0",
    @SerializedName("mCusMoneyUnit") var mCusMoneyUnit: String? = "0",
    @SerializedName("goods_num") var goods_num: Int = 1,
    @SerializedName("ui_pos") var ui_pos: Int = -1,
) {

    companion object {
        private const val TAG = "ChargeBeanFile"
    }

    val isCus: Boolean
        get() = "-1" == payId()

    /**
     * Plain string comparison, so "0.00" counts as nonzero.
     */
    fun isCusMoneyZero(): Boolean {
        return mCusMoney == null ||
                "" == mCusMoney ||
                "0" == mCusMoney
    }

    fun onMoney(): String {
        return if (isCus) {
            if (isCusMoneyZero()) {
                ""
            } else {
                "${mCusMoney}${parent?.currency}"
            }
        } else {
            "${money}${parent?.currency}"
        }
    }

    fun payId (): String {
        return if (pay_id == null || "" == pay_id) {
            "-1"
        } else {
            pay_id
        }
    }

    /**
     * The clamp is written back to goods_num, so 0 or -3 becomes 1 and stays 1.
     */
    fun goodsNumText(): String {
        if (goods_num < 1) {
            goods_num = 1
        }
        return "${goods_num}"
    }

    /**
     * Non-integer text such as "2.5" throws inside toInt, is caught, and leaves goods_num
     * unchanged; no lower bound is applied here.
     */
    fun setGoodsNum(text: String?) {
        if (text == null || text.isEmpty()) {
            return
        }
        try {
            goods_num = text.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
