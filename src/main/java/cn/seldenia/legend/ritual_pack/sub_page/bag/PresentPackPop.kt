/*
 * Shows a centered popup that fetches one gift's redemption details as soon as it is created and
 * lets the user copy the code. onCreate posts mGiftId to "/gift", and parseGift reads "content",
 * "explain" and "code" from the raw JSON reply into the text views. The StateLayout moves from
 * loading to content, or to an error state if parsing or the request fails. setGiftId has to run
 * before the popup is shown, because onCreate sends the id at once.
 */
package cn.seldenia.legend.ritual_pack.sub_page.bag

import android.content.Context
import android.view.View
import android.widget.TextView

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.helpers.ToastView
import cn.seldenia.legend.htool.helpers.hideSysUI
import cn.seldenia.legend.htool.views.statelayout.StateLayout
import cn.seldenia.legend.loong_ball.LoongBall

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.lxj.xpopup.core.CenterPopupView

import org.json.JSONObject

import kotlin.math.max
import kotlin.math.min

internal class PresentPackPop(context: Context) :
    CenterPopupView(context), View.OnClickListener {

    //屏幕尺寸
    private var mScreenWidth = max(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
    /**
     * The width is the longer screen side and the height the shorter one, whatever the
     * orientation. A 1080x2340 screen gives width 2340 and height 1080, so getMaxWidth returns
     * 1170 and getMinimumHeight returns 432.
     */
    private var mScreenHeight = min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
    private var mStateLayout: StateLayout? = null
    private var copy: TextView? = null
    private var methods: TextView? = null
    private var info: TextView? = null

    private var mGiftId = ""
    fun setGiftId(id: String): PresentPackPop {
        this.mGiftId = id
        return this
    }

    //兑换码
    private var code = ""

    override fun getImplLayoutId() = R.layout.loong_gift_bag_pop

    override fun onCreate() {
        super.onCreate()
        mStateLayout = findViewById(R.id.mLoading)
        info = findViewById(R.id.cs_gb_dia_info)
        methods = findViewById(R.id.cs_gb_dia_methods)
        // The copy button's text is replaced with the code once parseGift succeeds.
        copy = findViewById(R.id.cs_gb_item_get)
        //复制

        findViewById<View>(R.id.cs_gb_item_get).setOnClickListener(this)
        getGift()
    }

    private fun getGift() {
        mStateLayout?.showLoading()
        "/gift".post()
            .addParam("id", mGiftId)
            .asyncJsonString { res ->
                res.successRaw {
                    try {
                        // showContent runs only if parseGift finishes without throwing; any
                        // exception switches the layout to its error state.
                        parseGift(it)
                        mStateLayout?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mStateLayout?.showError()
                    }
                }
                res.failure {
                    mStateLayout?.errorText = it.msg
                    mStateLayout?.showError()
                }

                res.cancel {
                    mStateLayout?.errorText = LoongBall.context.getString(R.string.loong_str_not_network)
                    mStateLayout?.showError()
                }
            }
    }

    private fun parseGift(res: String) {
        val jsonData = JSONObject(res)
        val content = jsonData.optString("content")
        // getString throws when "explain" or "code" is missing, but a missing "content" becomes ""
        // through optString. A missing "code" leaves code empty, which keeps the copy button
        // inactive.
        val method = jsonData.getString("explain")
        code = jsonData.getString("code")
        copy?.text =
            LoongBall.context.getString(R.string.loong_str_copy_conversion_code_1, code)
        methods?.text = method
        info?.text = content
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_gb_item_get -> {
                // Until a code has been parsed, for example during loading or after an error, a
                // tap copies nothing and shows no toast.
                if (code.isEmpty()) return
                ClipboardUtils.copyText(code)
                ToastView.toastInfo(
                    LoongBall.context,
                    LoongBall.context.getString(R.string.loong_july_copy)
                )
            }
        }
    }

    override fun getMaxWidth(): Int {
        return (mScreenWidth * 0.5f).toInt()
    }

    override fun getMinimumHeight(): Int {
        return (mScreenHeight * 0.4f).toInt()
    }

    override fun onDismiss() {
        super.onDismiss()
        // When the popup closes, the system bars are hidden again through the context.
        context.hideSysUI()
    }
}
