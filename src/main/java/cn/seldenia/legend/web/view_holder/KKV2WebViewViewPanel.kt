/*
 * Shows a web page in a panel that slides in from the left, with a header of app icon, title and
 * optional switch label, and a progress bar that fades once the page has finished loading. Callers
 * chain setWebUrl and setTitleTxt first, because initView reads url and leftTitle once to fill the
 * header and start loading. A self-rescheduling check on the web view's pageFinished flag drives
 * the progress bar. Back removes the panel, the switch label clears user data and closes the
 * activity, and each removal path destroys the web view.
 */
package cn.seldenia.legend.web.view_holder

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.helpers.goneAlphaAnimation
import cn.seldenia.legend.htool.helpers.visibleFromLeftAnimation
import cn.seldenia.legend.htool.views.abs_view_panel.AbsViewPanel
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelView
import cn.seldenia.legend.loong_ball.LoongBall
import cn.seldenia.legend.web.widget.KKWebView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils

class KKV2WebViewViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {


    private var mIcon: ImageView? = null
    private var mTitle: TextView? = null
    private var mWebViewSw: TextView? = null
    private var mWebView: KKWebView? = null

    private var mProgressBar: ProgressBar? = null
    /**
     * Read once in initView, so changing it afterwards does not reload the page.
     */
    private var url = ""
    private var leftTitle = ""
    private var rightTitle = ""

    private var isHalfWidth: Boolean = false

    companion object {
        private const val TAG = "V2WebViewViewHold"
    }

    init {
        // The content view starts hidden and is brought in by the animation in enterInAnim.
        mContentView?.visibility = View.GONE
    }

    /**
     * 设置Web
     * @param url String
     * @return KKV2WebViewViewPanel
     */
    fun setWebUrl(url: String): KKV2WebViewViewPanel {
        // Must be called before initView, which passes this value to withLoad; it returns this so
        // the setters can be chained.
        this.url = url
        return this
    }

    fun setTitleTxt(leftTitle: String): KKV2WebViewViewPanel {
        this.leftTitle = leftTitle
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.loong_july_web_view_2
    }

    override fun initView() {
        mProgressBar = mContentView?.findViewById(R.id.mProgressBar)
        mIcon = mContentView?.findViewById(R.id.web_view_icon)
        mTitle = mContentView?.findViewById(R.id.web_view_title)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mWebViewSw = mContentView?.findViewById(R.id.tv_web_view_sw)
        // Clearing both the color and the background drawable's alpha lets the layout behind show
        // through the web view's own background.
        mWebView?.setBackgroundColor(Color.TRANSPARENT)
        mWebView?.background?.alpha = 0
        setUi()
        Log.d(TAG, "initView: $url")
        mWebView?.withLoad(url)


        // Back and the switch label share this listener, and onClick tells them apart by view id.
        listOf(R.id.img_web_view_back, R.id.tv_web_view_sw).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }

        // runCatching guards only this first synchronous call; the retries posted to the web view
        // run outside it.
        kotlin.runCatching {
            onWebViewStyle()
        }.onFailure {
            it.printStackTrace()
        }

    }

    // 页面未加载完成时每500ms重试，完成后隐藏进度条
    private fun onWebViewStyle() {
        // A null web view compares as not false and falls straight to hiding the progress bar.
        // There is no retry limit: polling every 500 ms goes on while pageFinished stays false.
        if (mWebView?.pageFinished == false) {
            mWebView?.postDelayed({
                onWebViewStyle()
            }, 500)
        } else {
            mProgressBar?.goneAlphaAnimation()
        }
    }

    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())
        mTitle?.text = leftTitle
        mWebViewSw?.text = rightTitle
        // An empty label sets the switch view to GONE, so it takes no space and its click action
        // is not reachable.
        if (rightTitle.isEmpty()) {
            mWebViewSw?.visibility = View.GONE
        } else {
            mWebViewSw?.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_web_view_back -> {
                removeFromParent()
            }
            // The cast needs the panel to be built with an Activity context, or it throws
            // ClassCastException; user data is cleared before finish closes the activity.
            R.id.tv_web_view_sw -> {
                (mContext as Activity).apply {
                    //清除用户数据
                    LoongBall.userEvent().userClear(this)
                    finish()
                }
            }
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            height = FrameLayout.LayoutParams.MATCH_PARENT
            // Half width takes half the screen width, e.g. 1080 px gives 540, with toInt dropping
            // any fraction; otherwise the panel fills its parent.
            width = if (isHalfWidth) {
                (ScreenUtils.getScreenWidth() * 0.5f).toInt()
            } else {
                FrameLayout.LayoutParams.MATCH_PARENT
            }
        }
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        // The previous panel fades out while this one slides in from the left.
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }

    override fun removeFromParent() {
        // The base class detaches the panel first, and then the web view is released through its
        // onDestroy.
        super.removeFromParent()
        mWebView?.onDestroy()
    }

    override fun removeAllFromParent() {
        // Same teardown as removeFromParent, on the remove-all path.
        super.removeAllFromParent()
        mWebView?.onDestroy()
    }


}
