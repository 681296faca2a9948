/*
 * Reads the account types through the mEntityIdeal supplier on every call instead of storing them,
 * so upData must run after the bean is available. Tabs map by position to that list. select
 * records the index, marks only that tab as selected, recomputes the total and fires mCallback.
 * Item calls go to the selected type's own list, so each type keeps its own choices across tab
 * switches. After adding or removing items, callers refresh the shown total with upDataMoney.
 */
package cn.seldenia.legend.ritual_pack.sub_page.charge.viewholder

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import cn.seldenia.legend.R
import cn.seldenia.legend.ritual_pack.sub_page.charge.bean.ChargeBean
import cn.seldenia.legend.ritual_pack.sub_page.charge.bean.ChargeBeanFameAccountType
import cn.seldenia.legend.ritual_pack.sub_page.charge.bean.ChargeItem
import java.math.BigDecimal

/**
 * Account-type tabs and the total of the chosen items. The selection lives on the selected type.
 */
class ChargeFragmentHeader(context: Context) : LinearLayout(context) {
    var mEntityIdeal: (() -> ChargeBean?)? = null

    /** Runs when the selected account type changes. */
    var mCallback: (() -> Unit)? = null

    /**
     * -1 means no type is selected; getOrNull then yields null and every item call does nothing.
     */
    private var mSelectedIndex = -1
    private val mTabs = LinearLayout(context)
    private val mTotal = TextView(context)
    private val mPad = resources.getDimensionPixelSize(R.dimen.loong_charge_padding)

    init {
        orientation = VERTICAL
        mTotal.setPadding(mPad, mPad, mPad, mPad)
        addView(mTabs)
        addView(mTotal)
    }

    private fun types() = mEntityIdeal?.invoke()?.info?.accountTypeList.orEmpty()

    fun accountTypeListIndexOfSelected() = mSelectedIndex

    fun accountTypeSelectedItem(): ChargeBeanFameAccountType? = types().getOrNull(mSelectedIndex)

    /** Rebuilds the tabs from the bean and selects the first type. */
    fun upData() {
        mTabs.removeAllViews()
        types().forEachIndexed { index, type ->
            val tab = TextView(context)
            tab.setPadding(mPad, mPad, mPad, mPad)
            tab.text = type.name
            tab.setBackgroundResource(R.drawable.loong_charge_select_bg)
            tab.setOnClickListener { select(index) }
            mTabs.addView(tab)
        }
        // An empty list selects -1, which still resets the total and runs mCallback.
        select(if (types().isEmpty()) -1 else 0)
    }

    private fun select(index: Int) {
        mSelectedIndex = index
        for (i in 0 until mTabs.childCount) {
            mTabs.getChildAt(i).isSelected = i == index
        }
        // The total is rebuilt from the newly selected type's own choices.
        upDataMoney(null)
        mCallback?.invoke()
    }

    fun containItem(item: ChargeItem?) = accountTypeSelectedItem()?.chargeItemSelectedList?.contains(item) == true

    fun addItem(item: ChargeItem?) {
        item?.let { accountTypeSelectedItem()?.addItem(it) }
    }

    fun removeItem(item: ChargeItem?) {
        accountTypeSelectedItem()?.chargeItemSelectedList?.remove(item)
    }

    /** Shows the total of the selected type: the custom amount with its USD value, or the items' sum. */
    fun upDataMoney(item: ChargeItem?) {
        val type = accountTypeSelectedItem()
        val cus = type?.cusItem()
        val total = if (cus != null) {
            "${cus.mCusMoney}${type.currency} ≈ ${cus.mCusMoneyRate} ${cus.mCusMoneyUnit}"
        } else {
            // Sums money times goods_num as BigDecimal, and money that is null or cannot be parsed
            // counts as zero. Example: money 6.00 x 2 and 30 x 1 give 42.00, shown followed by the
            // currency.
            val sum = type?.chargeItemSelectedList.orEmpty().sumOf { (it.money?.toBigDecimalOrNull() ?: BigDecimal.ZERO) * it.goods_num.toBigDecimal() }
            "${sum.toPlainString()}${type?.currency ?: ""}"
        }
        mTotal.text = context.getString(R.string.loong_charge_total, total)
    }
}
