/*
 * Shows a payment panel that lists the payment channels for a DealParam and starts payment through
 * the shared DealHelper singleton. initView binds the views, makes this panel the helper's
 * listener and loads the channels. If the helper reports immediate pay, the panel stays hidden and
 * pays at once, with no list shown. The selected row index drives both the row checkmarks and
 * which channel's payTypeName is written into the param at pay time. The helper reports back
 * through onShowDialog and onResult, and a result ends by finishing the hosting Activity.
 */
package cn.seldenia.legend.exchange.view_panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import cn.seldenia.legend.R
import cn.seldenia.legend.auxiliary.af_support.AnalyticsEventUtil
import cn.seldenia.legend.auxiliary.trade.DealHelper
import cn.seldenia.legend.htool.exchange.DealBean
import cn.seldenia.legend.htool.exchange.OnDealListener
import cn.seldenia.legend.htool.helpers.JssSpannableString
import cn.seldenia.legend.htool.helpers.ToastView
import cn.seldenia.legend.htool.helpers.goneAlphaAnimation
import cn.seldenia.legend.htool.helpers.visibleAlphaAnimation
import cn.seldenia.legend.htool.helpers.listview_adapter.CommonListviewAdapter
import cn.seldenia.legend.htool.helpers.listview_adapter.ListviewViewHolder
import cn.seldenia.legend.htool.htool_holder.HiPath
import cn.seldenia.legend.htool.htool_model.deal_param.DealParam
import cn.seldenia.legend.htool.views.abs_view_panel.AbsViewPanel
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelView
import cn.seldenia.legend.htool.views.loading_layout.LoadingLayout
import cn.seldenia.legend.loong_ball.LoongBall
import cn.seldenia.legend.web.WebViewActivity
import com.blankj.utilcode.util.ScreenUtils

class PaymentViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener,
    AdapterView.OnItemClickListener, OnDealListener {

    private var mParam: DealParam? = null
    private var tabMode: TextView? = null
    private var mListView: ListView? = null
    /**
     * Index of the selected channel row. It starts at 0, so the first row is preselected, and it
     * is not reset when the list reloads, which is why toPay checks its range.
     */
    private var mCurrentPos = 0
    private var mPayOrder: TextView? = null
    private var mLoading: LoadingLayout? = null

    private var mPayResult: ActivityResultLauncher<Intent>? = null
    private var mPayDialog: FrameLayout? = null

    override fun getLayoutId(): Int {
        return R.layout.loong_july_paying_view_holder
    }

    /**
     * initView reads this param for the header text, the analytics event and the channel request,
     * so it is set before the view is built.
     */
    fun setParam(mParam: DealParam) {
        this.mParam = mParam
    }

    override fun initView() {

        // Logs that the dialog opened, with the amount, or an empty string when there is no param.
        AnalyticsEventUtil.getInstance().clickPayDialog(mParam?.money ?: "")

        // The helper is a singleton. onDestroy is called on it first, and then this panel is
        // registered for the onResult and onShowDialog callbacks.
        DealHelper.getInstance().onDestroy()
        DealHelper.getInstance().setPlayResultListener(this)
        mLoading = mContentView?.findViewById(R.id.mLoading)
        tabMode = mContentView?.findViewById(R.id.tabMode)
        mPayDialog = mContentView?.findViewById(R.id.mPayDialog)
        mPayOrder = mContentView?.findViewById(R.id.pay_order_tv)
        // Tapping the panel's root view closes it.
        mContentView?.setOnClickListener { removeFromParent() }

        val mGameInfo = LoongBall.configurator.gameBackground
        tabMode?.text = mGameInfo?.companyInformation ?: ""
        // toString turns a missing param into the text "null". For example, info "Gems", ext null
        // and money 4.99 give "Gems\t$4.99", with the money text styled bold.
        val money = mParam?.money.toString()
        mPayOrder?.text =
            JssSpannableString(mContext, "${mParam?.info}\t${mParam?.ext ?: "$"}${money}").first(
                money
            ).bold()

        mListView = mContentView?.findViewById(R.id.mListView)
        // 适配器
        mListViewAdapter = object :
            CommonListviewAdapter<DealBean>(mContext, R.layout.loong_july_paying_view_holder_list_item, mDataLs) {
            override fun convert(viewHolder: ListviewViewHolder?, item: DealBean, position: Int) {
                (item as? DealBean.NorDealBeanListItem)?.let {
                    // The value "gopay" uses a bundled drawable, and any other value is loaded as
                    // an image URL.
                    if ("gopay" == it.payImg) {
                        viewHolder?.setImageResource(R.id.img7, R.drawable.loong_google_icon)
                    } else {
                        viewHolder?.setImageByNorUrl(R.id.img7, it.payImg)
                    }
                    // Only the row at mCurrentPos shows as checked, so a data refresh moves the
                    // checkmark.
                    viewHolder?.setText(R.id.title, it.payName)
                        ?.setViewSelected(R.id.cb_pay_check, mCurrentPos == position)
                }
            }
        }
        mListView?.adapter = mListViewAdapter
        mListView?.onItemClickListener = this
        intArrayOf(R.id.iv_close, R.id.pay_btn, R.id.july_pay_tip, R.id.mContactSever).forEach { id ->
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }

        // Retry repeats the same load, including the immediate-pay check.
        mLoading?.setRetryListener { getPayListChanel() }

        getPayListChanel()
    }

    private var mListViewAdapter: CommonListviewAdapter<DealBean>? = null
    private val mDataLs = mutableListOf<DealBean>()
    private fun getPayListChanel() {
        mLoading?.showLoading()
        // In immediate mode the content is hidden and mParam is sent unchanged, without a payType
        // chosen from a list. enterInAnim checks the same flag, so the panel stays hidden.
        if (DealHelper.getInstance().isImmediacyToPay) {
            mContentView?.visibility = View.GONE
            DealHelper.getInstance().toPay(mContext, mParam)
        } else {
            DealHelper.getInstance().getPayListChanel(mParam, {
                mDataLs.clear()
                // A null response clears the list.
                mDataLs.addAll(it?.list ?: listOf())
                mListViewAdapter?.notifyDataSetChanged()
                mLoading?.showContent()
                // showContent runs first, and an empty list then switches to the empty state.
                if (it?.list?.isEmpty() == true) mLoading?.showEmpty()
            }, { status, errorMsg ->
                mLoading?.errorText = errorMsg
                // Only the message is shown, and the status code is ignored.
                mLoading?.showError()
            })
        }

    }

    /**
     * The previous panel fades out only when this panel will actually be shown.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        if (!DealHelper.getInstance().isImmediacyToPay) {
            mPreView?.goneAlphaAnimation()
            mContentView?.visibility = View.VISIBLE
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        layoutParams.gravity = Gravity.CENTER
        // 80% of the screen height, so a 2400 px screen gives 1920 px.
        layoutParams.height = (ScreenUtils.getScreenHeight() * 0.8).toInt()
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        return layoutParams
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> removeFromParent()
            R.id.pay_btn -> toPay()
            R.id.july_pay_tip -> WebViewActivity.entry(
                mContext,
                LoongBall.context.getString(R.string.loong_str_service_terms),
                null,
                HiPath.serviceIdeal()
            )
            // This cast needs mContext to be an Activity.
            R.id.mContactSever ->
                LoongBall.userEvent().enterServiceCenter(mContext as Activity)
        }
    }

    private fun toPay() {
        // The range check covers an empty list and an index left over from a larger list. For
        // example, with 2 rows, index 1 pays, and with 0 rows a toast asks the user to choose.
        if (mCurrentPos in 0 until mDataLs.size) {
            val payInfo = mDataLs[mCurrentPos]
            // Writes the chosen channel into the param object before it goes to the helper.
            mParam?.payType = payInfo.payTypeName
            DealHelper.getInstance().toPay(mContext, mParam)
        } else {
            ToastView.toastInfo(mContext, mContext.getString(R.string.loong_str_choose_pay))
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        mCurrentPos = position
        mListViewAdapter?.notifyDataSetChanged()
    }

    /**
     * This removal path and removeFromParent both unregister the result launcher and reset the
     * helper.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mPayResult?.unregister()
        mPayResult = null
        DealHelper.getInstance().onDestroy()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mPayResult?.unregister()
        mPayResult = null
        DealHelper.getInstance().onDestroy()
    }

    private fun hideDialog() {
        mPayDialog?.goneAlphaAnimation()
    }

    private fun showDialog() {
        mPayDialog?.visibleAlphaAnimation()
    }

    /**
     * The message is always toasted, then the global pay listener gets success or error, then the
     * Activity finishes.
     */
    override fun onResult(notifyStatus: Boolean, msg: String?) {
        ToastView.toastInfo(mContext, msg)
        if (notifyStatus) {
            LoongBall.onPaying().iPayListener?.success()
        } else {
            LoongBall.onPaying().iPayListener?.error()
        }
        onVanish()
    }

    /**
     * Closes the whole hosting Activity, not just the panel, and requires mContext to be an
     * Activity.
     */
    override fun onVanish() {
        (mContext as Activity).finish()
    }

    /**
     * The helper uses this to fade the mPayDialog overlay in or out.
     */
    override fun onShowDialog(isShowDialog: Boolean) {
        if (isShowDialog) {
            showDialog()
        } else {
            hideDialog()
        }
    }
}
