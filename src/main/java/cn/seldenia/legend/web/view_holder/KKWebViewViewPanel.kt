/*
 * Shows a web page in a panel that slides in from the left, with an app-icon header, a title and
 * an optional switch label. Callers set the public url, leftTitle, rightTitle and isHalfWidth
 * before initView and layoutParams run, because those methods read the values at that point. Back
 * removes the panel. The switch label clears user data and finishes the hosting activity. Both
 * removal paths destroy the web view afterwards.
 */
package cn.seldenia.legend.web.view_holder

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.helpers.visibleFromLeftAnimation
import cn.seldenia.legend.htool.views.abs_view_panel.AbsViewPanel
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelView
import cn.seldenia.legend.loong_ball.LoongBall
import cn.seldenia.legend.web.widget.KKWebView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils

class KKWebViewViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {


    private var mIcon: ImageView? = null
    private var mTitle: TextView? = null
    private var mWebViewSw: TextView? = null
    private var mWebView: KKWebView? = null

    /**
     * Loaded once in initView; later assignments do not reload the page.
     */
    var url = ""
    var leftTitle = ""
    var rightTitle = ""

    /**
     * Read by layoutParams to choose between half the screen width and the full parent width.
     */
    var isHalfWidth: Boolean = false

    init {
        mContentView?.visibility = View.GONE
    }


    override fun getLayoutId(): Int {
        return R.layout.loong_july_web_view_1
    }

    override fun initView() {
        mIcon = mContentView?.findViewById(R.id.img_web_view_icon)
        mTitle = mContentView?.findViewById(R.id.tv_web_view_title)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mWebViewSw = mContentView?.findViewById(R.id.tv_web_view_sw)
        setUi()
        mWebView?.withLoad(url)

        // Both clickable views share this listener, and onClick dispatches on their ids.
        listOf(R.id.img_web_view_back, R.id.tv_web_view_sw).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }

    }


    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())
        mTitle?.text = leftTitle
        mWebViewSw?.text = rightTitle
        // If rightTitle is left empty, the switch label stays gone and its user-clearing action
        // cannot be reached.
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
            // Requires an Activity context, or the cast throws; user data is cleared before the
            // activity finishes.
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
            // For example, a 1080 px wide screen gives 540 px, with toInt truncating any fraction.
            width = if (isHalfWidth) {
                (ScreenUtils.getScreenWidth() * 0.5f).toInt()
            } else {
                FrameLayout.LayoutParams.MATCH_PARENT
            }
        }
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        // Only this panel animates in; the previous panel is left as it is.
        mContentView?.visibleFromLeftAnimation()
    }

    override fun removeFromParent() {
        // The web view is released after the base class has detached the panel, and the same
        // applies on the remove-all path below.
        super.removeFromParent()
        mWebView?.onDestroy()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mWebView?.onDestroy()
    }

}
