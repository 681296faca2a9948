/*
 * Shows a web page from url in a centered box over a dimmed backdrop, sliding up from the bottom.
 * The box is sized from the screen's longer and shorter sides, and the backdrop color is applied
 * 500 ms after setup. Once the web view reports pageFinished, the progress bar fades and a script
 * recolors the page body to the panel color with white text. Tapping the backdrop or the back
 * button removes the panel and destroys the web view.
 */
package cn.seldenia.legend.web.view_holder

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.helpers.goneAlphaAnimation
import cn.seldenia.legend.htool.helpers.visibleVerticalTranBottomAnimation
import cn.seldenia.legend.htool.views.abs_view_panel.AbsViewPanel
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelView
import cn.seldenia.legend.loong_ball.LoongBall
import cn.seldenia.legend.web.widget.KKWebView

import com.blankj.utilcode.util.ScreenUtils

import kotlin.math.max
import kotlin.math.min

class UserDealPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {


    private var mWebView: KKWebView? = null
    private var mZone: View? = null
    private var mProgressBar: ProgressBar? = null
    private var url = ""
    //正确的宽高
    private val mScreenWidth = max(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight())
    /**
     * Taking max and min makes width the longer side and height the shorter one in either
     * orientation, e.g. an app screen of 1080 x 2340 gives width 2340 and height 1080.
     */
    private val mScreenHeight = min(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight())

    companion object {
        private const val TAG = "UserDealPanel"
    }

    init {
        mContentView?.visibility = View.GONE
    }

    /**
     * 设置Web
     * @param url String
     */
    fun setWebUrl(url: String): UserDealPanel {
        // Must be set before initView, which loads it once; it returns this for chaining.
        this.url = url
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.loong_user_deal_panel
    }

    override fun initView() {
        mProgressBar = mContentView?.findViewById(R.id.mProgressBar)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mZone = mContentView?.findViewById(R.id.mZone)

        mZone?.postDelayed({
            //延迟设置Zone的半透明背景
            mZone?.setBackgroundColor(ContextCompat.getColor(LoongBall.context, R.color.loong_blackAlpha55))
        }, 500)
        mContentView?.findViewById<View>(R.id.mUserContent)?.apply {
            //设置对应的按比例的宽高
            layoutParams = layoutParams?.apply {
                // With the 2340 x 1080 example the box is 810 px high and 1485 px wide (1485.9
                // truncated); assigning layoutParams back makes the view lay out again.
                height = (mScreenHeight * 0.75f).toInt()
                width = (mScreenWidth * 0.635f).toInt()
            }
        }
        mWebView?.setBackgroundColor(Color.TRANSPARENT)
        mWebView?.background?.alpha = 0
        mWebView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        setUi()
        Log.d(TAG, "initView: $url")
        mWebView?.withLoad(url)
        // The backdrop zone acts as a second close control next to the back button.
        listOf(R.id.img_web_view_back, R.id.mZone).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }

        kotlin.runCatching {
            onWebViewStyle()
        }.onFailure {
            it.printStackTrace()
        }
    }

    // 页面未加载完成时每500ms重试，完成后隐藏进度条并注入样式
    private fun onWebViewStyle() {
        // Polls every 500 ms until pageFinished becomes true, with no limit; a null web view goes
        // straight to the else branch, where injectJs then does nothing.
        if (mWebView?.pageFinished == false) {
            mWebView?.postDelayed({
                onWebViewStyle()
            }, 500)
        } else {
            mProgressBar?.goneAlphaAnimation()
            injectJs()
        }
    }

    private fun setUi() {
    }


    /**
     * Runs only after loading has finished, so the page body exists when the style is changed; the
     * null callback means the script result is not read.
     */
    private fun injectJs() {
        //web内容区域
        val colorStr = getColorString(R.color.loong_cs_333040)
        Log.d(TAG, "injectJs: $colorStr")
        mWebView?.evaluateJavascript("document.body.style.backgroundColor=\"${colorStr}\";document.body.style.color=\"white\";",
            null)
    }

    private fun getColorString(colorResId: Int): String {
        // Reads the color resource as text; a value longer than six characters keeps only its last
        // six hex digits, e.g. #FF112233 becomes #112233, because CSS reads eight-digit hex as
        // RRGGBBAA; shorter values are returned unchanged.
        var colorStr = LoongBall.context.resources.getString(colorResId)
        if (colorStr.length > 6) {
            colorStr = "#" + colorStr.substring(colorStr.length - 6, colorStr.length)
        }
        return colorStr
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Both the backdrop and the back button close the panel the same way.
            R.id.mZone, R.id.img_web_view_back -> {
                removeFromParent()
            }
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            // The panel itself fills its parent, and the visible box size comes from mUserContent
            // in initView.
            gravity = Gravity.CENTER
            height = FrameLayout.LayoutParams.MATCH_PARENT
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.visibleVerticalTranBottomAnimation()
    }

    override fun removeFromParent() {
        // The web view is destroyed after the base class detaches the panel, on both removal
        // paths.
        super.removeFromParent()
        mWebView?.onDestroy()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mWebView?.onDestroy()
    }


}
