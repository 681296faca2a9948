/*
 * Shows a charge page: a six-column grid of amount items for the account type picked in a fixed
 * header, with a scrolling footer panel for images and a fixed submit button. onNetRequest loads
 * the whole ChargeBean from "/payMain", and onFills preselects items and hands the bean to the
 * header. The header's callback then swaps the grid to that account type's moneyList. Taps toggle
 * items in the header's selection, child views change quantities or open input popups, and a
 * custom amount is priced through "/payRate". Submitting uploads images through the footer panel
 * first and then posts the selection to "/payAddNew"; the header and footer panel hold all the
 * selection and image state.
 */
package cn.seldenia.legend.ritual_pack.sub_page.charge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.seldenia.legend.R
import cn.seldenia.legend.auxiliary.view_poss.ChargeFragmentFooterViewPanel
import cn.seldenia.legend.htool.helpers.ToastView
import cn.seldenia.legend.htool.list_view.ls.KBaseViewHolder
import cn.seldenia.legend.htool.ui_supers.fragment.SimpleListFragment
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelProxy
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelRootView
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelView
import cn.seldenia.legend.loong_ball.LoongBall
import cn.seldenia.legend.ritual_pack.sub_page.charge.bean.ChargeBean
import cn.seldenia.legend.ritual_pack.sub_page.charge.bean.ChargeItem
import cn.seldenia.legend.ritual_pack.sub_page.charge.viewholder.ChargeFragmentHeader
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.google.gson.JsonParser
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

/**
 * 充值
 */
class ChargeFragment : SimpleListFragment<ChargeItem>(), ViewPanelProxy, OnItemChildClickListener {

    companion object {
        private const val TAG = "ChargeFragment"
        /**
         * Number of grid columns handed to GridLayoutManager in getLayoutManager.
         */
        private const val spanCount = 6

        /**
         * Creates the fragment with an empty arguments bundle; the fragment reads nothing from it.
         */
        fun newInstance(): ChargeFragment {
            val args = Bundle()
            val fragment = ChargeFragment()
            fragment.arguments = args
            return fragment
        }
    }


    //global all data
    private var mChargeBean: ChargeBean? = null


    /**
     * Set by showDesPop so the description popup opens at most once per fragment instance, even
     * when onNetRequest succeeds again.
     */
    private var isShowDesPop = false

    /**
     * Owns the selected account type and its selected items; convertItem, handOverBtnRefresh and
     * submitted all read the selection from here rather than from the items.
     */
    private var mListHeader: ChargeFragmentHeader? = null
    /**
     * Created in addHeaderAndFooterInList, not onInitView, so it stays null until the list adds
     * its header and footer; until then handOverBtnRefresh counts zero images.
     */
    private var mFooterViewHolder: ChargeFragmentFooterViewPanel? = null
    /**
     * Submit button in the fixed footer; handOverBtnRefresh uses its isSelected state to show
     * whether a submission is ready.
     */
    private var mHandOver: View? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These base-list flags are set before the views exist; load-more paging is switched off
        // because the whole list comes from the single "/payMain" response.
        mSuperBackPressedSupport = false
        isEnableLoadMore = false
        isAlwaysRefresh = false
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(_mActivity, spanCount)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        addFixedHeader(R.layout.loong_charge_fragment_header)

        view.findViewById<TextView>(R.id.mTitle)?.setText(R.string.loong_gift_floating_charge)
        view.findViewById<View>(R.id.mNavBack)?.setOnClickListener {
            pop()
        }


        // With both flags false the adapter's header and footer are not laid out as single grid
        // cells among the six columns.
        mAdapter?.headerViewAsFlow = false
        mAdapter?.footerViewAsFlow = false
        mAdapter?.addChildClickViewIds(R.id.mCusLay, R.id.dis_num, R.id.add_num, R.id.num_text)
        mAdapter?.setOnItemChildClickListener(this)
        // A zero change duration stops the change animation, since notifyItem rebinds the whole
        // list on every tap.
        mRecyclerView?.itemAnimator?.changeDuration = 0
        mListHeader = ChargeFragmentHeader(_mActivity)
        // The header reads the bean through this lambda on demand, so it sees the value onFills
        // assigns later instead of the null present now.
        mListHeader?.mEntityIdeal = {
            mChargeBean
        }
        headerFixed?.addView(mListHeader)
        // Runs when the header reports a change: a selected index of 0 or more reloads the grid
        // with that account type's moneyList, and -1 leaves the list as it is. Selection is kept
        // per account type, so the submit button state is recomputed afterwards.
        mListHeader?.mCallback = {
            val accountTypeListIndexOfSelected = mListHeader?.accountTypeListIndexOfSelected() ?: -1
            if (accountTypeListIndexOfSelected >= 0) {
                val moneyList = mChargeBean?.info?.accountTypeList?.get(accountTypeListIndexOfSelected)?.moneyList
                loadListDate(moneyList)
            }
            if (!mAdapter?.data.isNullOrEmpty()) {
                // Scrolls only when there are rows, returning to the top of the newly loaded list.
                mRecyclerView?.scrollToPosition(0)
            }

            handOverBtnRefresh()
        }

        addFixedFoot(R.layout.loong_charge_fragment_footer_submit)
        mHandOver = footerFixed?.findViewById<View>(R.id.mHandOver)
        mHandOver?.setOnClickListener {
            // The debounce check drops repeated taps made in quick succession, so one tap starts
            // one upload.
            if (DebouncingUtils.isValid(it)) {
                onHandOver()
            }
        }
        // Loading overlay that covers the page during submission; onHandOver shows it, and every
        // outcome in submitted hides it again.
        addFixedContent(R.layout.loong_charge_fragment_footer_submit_loading)
        mContent?.visibility = View.GONE


        addBagLayout(R.layout.loong_cs_bg_layout)


    }

    /**
     * Stops with a toast when the selected account type has an empty selection. Otherwise it shows
     * the overlay and lets the footer panel upload its images; only the panel's callback, with the
     * list of strings it passes back, goes on to submitted.
     */
    private fun onHandOver() {
        // 提交
        val type = mListHeader?.accountTypeSelectedItem()
        val chargeItemSelectedList = type?.chargeItemSelectedList
        if (chargeItemSelectedList?.isEmpty() == true) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.loong_game_leve))
            return
        }
        mContent?.visibility = View.VISIBLE
        mFooterViewHolder?.uploadImg {
            submitted(it)
        }
    }

    /**
     * pay_id is built from the selected items as "payId:quantity" pairs joined by commas; for
     * example, items 3 with quantity 2 and 5 with quantity 1 give "3:2,5:1". When the account type
     * has a custom item, pay_id is that item's payId alone and the list is ignored. money carries
     * the custom amount, or "" when there is none.
     */
    private fun submitted(imgLs: List<String>) {
        // 提交到后台
        val type = mListHeader?.accountTypeSelectedItem()
        val chargeItemSelectedList = type?.chargeItemSelectedList
        val ls = ArrayList<String>()
        chargeItemSelectedList?.forEach {
            ls.add("${it.payId()}:${it.goodsNumText()}")
        }
        val payId = if (type?.cusItem() == null) {
            ls.joinToString(",")
        } else {
            type?.cusItem()?.payId() ?: ""
        }
        "/payAddNew".post()
            .addParam("transfer_id", type?.transfer_id ?: "")
            .addParam("pay_id", payId)
            .addParam("money", type?.cusItem()?.mCusMoney ?: "")
            .addParam("pic", imgLs.joinToString(","))
            .asyncJsonString(requireContext()) { call ->
                call.successRaw { info ->
                    mContent?.visibility = View.GONE
                    // Success clears the footer images and closes the page. The failure and cancel
                    // branches only hide the overlay, so the selection and images stay for a
                    // retry.
                    mFooterViewHolder?.clear()
                    pop()
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.loong_send_success))
                }
                call.failure { error ->
                    mContent?.visibility = View.GONE
                    ToastView.toastInfo(_mActivity, error.msg)
                }
                call.cancel {
                    mContent?.visibility = View.GONE
                    ToastView.toastInfo(_mActivity, LoongBall.context.getString(R.string.loong_str_not_network))
                }
            }
    }

    /**
     * Each of these members delegates to the ViewPanelProxy implementation, which the qualified
     * super call selects by name.
     */
    override fun addToParent(proxy: ViewPanelView) = super<ViewPanelProxy>.addToParent(proxy)

    override fun addToParent(proxy: ViewPanelProxy) = super<ViewPanelProxy>.addToParent(proxy)

    override fun removeFromParent() = super<ViewPanelProxy>.removeFromParent()

    override fun removeAllFromParent() = super<ViewPanelProxy>.removeAllFromParent()

    /**
     * This footer is added to the adapter, so it scrolls with the grid, unlike the fixed footer
     * that holds the submit button.
     */
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()


        val layoutInflater = LayoutInflater.from(_mActivity)

        // Inflating against the fragment root with attach set to false gives the footer layout
        // params without adding it to that root.
        val inflate = layoutInflater.inflate(R.layout.loong_charge_fragment_footer, requireView() as ViewGroup, false)
        mAdapter?.addFooterView(inflate)
        val view = inflate.findViewById<ViewPanelRootView>(R.id.mChargeFootContainer)
        mFooterViewHolder = ChargeFragmentFooterViewPanel(_mActivity, view)
        // The panel calls this whenever it reports a change, keeping the button state in step with
        // the image count.
        mFooterViewHolder?.mCallback = {
            handOverBtnRefresh()
        }
        mFooterViewHolder?.setAttachFragment(this)
        // Registers the panel in its root container with this fragment as proxy, which ties the
        // panel to the ViewPanelProxy lifecycle methods below.
        mFooterViewHolder?.let { view.addViewHolder(this, it) }
    }

    /**
     * The button is selected only when an account type is chosen, its selection is non-empty and
     * at least one image is present; for example, two items and zero images leave it unselected.
     */
    private fun handOverBtnRefresh() {
        val size = mFooterViewHolder?.getImgSize() ?: 0
        val type = mListHeader?.accountTypeSelectedItem()
        if (mHandOver != null) {
            mHandOver?.isSelected = !(type == null || type.chargeItemSelectedList.isNullOrEmpty()) && size > 0
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super<ViewPanelProxy>.onStateChanged(source, event)
    }

    override fun onReViews() {
        super<ViewPanelProxy>.onReViews()
    }

    override fun onNetRequest() {

        "/payMain".post().asyncObj(null, ModulesClazz(ChargeBean::class.java)) { call ->
            call.successRaw {

            }
            // onFills must run before showDesPop, because the popup is given mChargeBean, and
            // onFills is what sets it.
            call.success { info ->
                onFills(info)
                mListHeader?.visibility = View.VISIBLE
                footerFixed?.visibility = View.VISIBLE
                showDesPop() // 仅首次加载时显示
            }
            // On failure or cancel the header and fixed footer are hidden so only the loading
            // view's error remains.
            call.failure { error ->
                mLoading?.errorText = error.msg
                mLoading?.showError()
                mListHeader?.visibility = View.GONE
                footerFixed?.visibility = View.GONE
            }
            call.cancel {
                mLoading?.errorText = LoongBall.context.getString(R.string.loong_str_not_network)
                mLoading?.showError()
                mListHeader?.visibility = View.GONE
                footerFixed?.visibility = View.GONE
            }
        }
    }

    /**
     * Builds a blurred full-screen popup from the current bean; the flag is set before showing, so
     * a later call returns at once.
     */
    private fun showDesPop() {
        if (isShowDesPop) {
            return
        }
        isShowDesPop = true
        val des = ChargeFragmentDesPop(_mActivity)
        des.setMChargeBean(mChargeBean)
        XPopup.Builder(_mActivity).hasStatusBar(false)
            .hasNavigationBar(false)
            .hasBlurBg(true)
            .asCustom(des)
            .show()
    }

    /**
     * For each account type with a non-empty moneyList, the first non-custom item is added to that
     * type's selection; for example, [custom, 10, 20] preselects 10. Every item also gets its
     * parent set to its account type.
     */
    private fun onFills(info: ChargeBean?) {

        info?.info?.accountTypeList?.forEach { accountType ->
            accountType.moneyList?.let {
                if (it.isNotEmpty()) {
                    for (chargeItem in it) {
                        // 默认选中第一个非自定义项
                        if (!chargeItem.isCus) {
                            accountType.addItem(chargeItem)
                            break
                        }
                    }
                    it.forEach { item -> item.parent = accountType }
                }
            }
        }



        // Assigned before upData because the header reads the bean through mEntityIdeal; a null
        // info leaves mChargeBean null.
        mChargeBean = info
        mListHeader?.upData()
    }

    override fun getItemLayout(): Int {
        return R.layout.loong_charge_fragment_list_item
    }

    /**
     * Custom items show the custom-amount layout and hide the quantity controls, and other items
     * do the reverse; the highlight comes from the header's selection, not from a field on the
     * item.
     */
    override fun convertItem(holder: KBaseViewHolder?, item: ChargeItem) {
        holder?.setText(R.id.textMoney, item.name)
            ?.setText(R.id.mValueTv, item.onMoney())
            ?.setText(R.id.num_text, item.goodsNumText())
            ?.setText(R.id.mCusTv, "${item.money}")
            ?.setViewVisible(R.id.mCusLay, item.isCus)
            ?.setViewVisible(R.id.num_lay, !item.isCus)
            ?.setViewSelect(R.id.mItemPanelFrame, mListHeader?.containItem(item) ?: false)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // Adapter positions include header rows; with one header, position 3 maps to data index 2.
        // Positions past the data, such as the footer, are skipped.
        val p = position - (mAdapter?.headerLayoutCount ?: 0)
        if (p < (mAdapter?.data?.size ?: 0)) {
            val mItem = mAdapter?.getItem(p)
            // Keeps the adapter position so upDataCus can later refresh exactly this row with
            // notifyItemChanged.
            mItem?.ui_pos = position


            // A custom item without an amount opens the amount input instead of toggling; it is
            // selected only once a rate arrives in onParse.
            if (mItem?.isCus == true && mItem.isCusMoneyZero()) {
                setCustom(mItem)
                return
            }

            // 点击之后选中或者取消
            if (mListHeader?.containItem(mItem) == true) {
                mListHeader?.removeItem(mItem)
                // Deselecting resets the quantity to 0, so a later reselect starts again from the
                // displayed default.
                mItem?.goods_num = 0
            } else {
                mListHeader?.addItem(mItem)
            }
            mListHeader?.upDataMoney(mItem)
            notifyItem(mItem)
        }

        handOverBtnRefresh()
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Uses the same header offset as onItemClick and returns for positions past the data.
        val p = position - (mAdapter?.headerLayoutCount ?: 0)
        if (p >= (mAdapter?.data?.size ?: 0)) {
            return
        }
        val mItem = mAdapter?.getItem(p)
        mItem?.ui_pos = position

        when (view.id) {
            R.id.mCusLay -> {
                if (DebouncingUtils.isValid(view)) {
                    setCustom(mItem)
                }
            }
            R.id.num_text -> {
                if (DebouncingUtils.isValid(view)) {
                    val pop = NumberInputPop(_mActivity)
                    pop.mSelectedItem = mItem
                    pop.mType = NumberInputPop.GoodsNum
                    XPopup.Builder(_mActivity).hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(requireView().width)
                        .autoOpenSoftInput(true)
                        .setPopupCallback(object : SimpleCallback() {
                            override fun onDismiss(popupView: BasePopupView) {
                                super.onDismiss(popupView)
                                // An empty entry changes nothing. Non-numeric text leaves
                                // goods_num as it was, but the item is still selected and the
                                // money recomputed.
                                if (pop.text.isNotEmpty()) {
                                    pop.text.toIntOrNull()?.let { mItem?.goods_num = it }
                                    mListHeader?.addItem(mItem)
                                    mListHeader?.upDataMoney(mItem)
                                    notifyItem(mItem)
                                }
                            }
                        })
                        .asCustom(pop).show()
                }
            }
            R.id.dis_num -> {
                // 数量-1, not below the 1 that goodsNumText shows
                mItem?.goods_num = ((mItem?.goods_num ?: 0) - 1).coerceAtLeast(1)
                // Both quantity buttons also add the item to the header selection, so changing the
                // quantity of an unselected item selects it.
                mListHeader?.addItem(mItem)
                mListHeader?.upDataMoney(mItem)
                notifyItem(mItem)
            }
            R.id.add_num -> {
                // 数量 +1
                mItem?.goods_num = (mItem?.goods_num ?: 0) + 1
                mListHeader?.addItem(mItem)
                mListHeader?.upDataMoney(mItem)
                notifyItem(mItem)
            }
        }
    }

    /**
     * Rebinds the whole list regardless of the item passed in.
     */
    fun notifyItem(mItem: ChargeItem?) {
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Opens the amount input for a custom item; closing it with text hands that text to upDataCus
     * for pricing.
     */
    private fun setCustom(mItem: ChargeItem?) {
        val pop = NumberInputPop(_mActivity)
        pop.mSelectedItem = mItem
        XPopup.Builder(_mActivity).hasStatusBar(false)
            .hasNavigationBar(false)
            .maxWidth(requireView().width)
            .autoOpenSoftInput(true)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView) {
                    super.onDismiss(popupView)
                    if (pop.text.isNotEmpty()) {
                        upDataCus(pop.text, mItem)
                    }
                }
            }).asCustom(pop).show()
    }

    /**
     * Prices the typed amount in the selected account type's currency. A parse exception, a
     * failure or a cancel all reset the custom fields to "", then refresh the header money, the
     * item's row by ui_pos and the button state.
     */
    fun upDataCus(text: String, mItem: ChargeItem?) {
        val type = mListHeader?.accountTypeSelectedItem()
        //更新自定金额
        "/payRate".post()
            .addParam("currency", type?.currency ?: "")
            .addParam("money", text)
            .asyncJsonString(_mActivity) { resultCall ->
                resultCall.successRaw { response ->
                    try {
                        onParse(response, text, mItem)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mItem?.mCusMoney = ""
                        mItem?.mCusMoneyRate = ""
                        mListHeader?.upDataMoney(mItem)
                        if ((mItem?.ui_pos ?: -1) >= 0) {
                            mAdapter?.notifyItemChanged(mItem?.ui_pos ?: 0)
                        }
                        handOverBtnRefresh()
                    }
                }
                resultCall.failure { error ->
                    ToastView.toastInfo(_mActivity, error.msg)
                    mItem?.mCusMoney = ""
                    mItem?.mCusMoneyRate = ""
                    mListHeader?.upDataMoney(mItem)
                    if ((mItem?.ui_pos ?: -1) >= 0) {
                        mAdapter?.notifyItemChanged(mItem?.ui_pos ?: 0)
                    }
                    handOverBtnRefresh()
                }
                resultCall.cancel {
                    ToastView.toastInfo(_mActivity, LoongBall.context.getString(R.string.loong_str_not_network))
                    mItem?.mCusMoney = ""
                    mItem?.mCusMoneyRate = ""
                    mListHeader?.upDataMoney(mItem)
                    if ((mItem?.ui_pos ?: -1) >= 0) {
                        mAdapter?.notifyItemChanged(mItem?.ui_pos ?: 0)
                    }
                    handOverBtnRefresh()
                }
            }

    }

    /**
     * Expects a response of the form {"info":{"usdMoney":…, "currencyUsd":…}}. A missing key makes
     * the get(...).asString calls throw, and the catch in upDataCus handles that. The item is
     * changed only after both values are read, so a bad response leaves it untouched.
     */
    private fun onParse(response: String?, text: String, mItem: ChargeItem?) {
        val info = JsonParser().parse(response).asJsonObject.get("info").asJsonObject
        val usdMoney = info.get("usdMoney").asString
        val currencyUsd = info.get("currencyUsd").asString

        mItem?.mCusMoney = text
        mItem?.mCusMoneyRate = usdMoney
        mItem?.mCusMoneyUnit = currencyUsd


        // The custom item joins the selection only after it has a rate, which lets submitted take
        // its payId and mCusMoney.
        mListHeader?.addItem(mItem)
        mListHeader?.upDataMoney(mItem)

        notifyItem(mItem)
        handOverBtnRefresh()
    }


}
