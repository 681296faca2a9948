/*
 * A process-wide singleton that holds one ball view plus the last badge and VIP values. floatClick
 * inflates the ball into the activity's content view and applies the stored values. setFloat may
 * arrive before or after that, because showState does nothing without a ball and the values are
 * reapplied whenever a ball is shown. onDestroy detaches whichever ball exists.
 */
package cn.seldenia.legend.window_flyer.xf

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.seldenia.legend.R
import cn.seldenia.legend.auxiliary.af_support.AnalyticsEventUtil
import cn.seldenia.legend.htool.helpers.ToastView
import cn.seldenia.legend.loong_ball.LoongBall

/**
 * The floating ball over the game's screen. A tap opens the user centre (or the service centre);
 * a red dot shows when the user has something waiting, and the text shows the VIP level.
 */
class KXF private constructor() {
    /** Set on login: the next time the ball is shown, the user's tips are shown once. */
    var mHintUserInfo = false
    /**
     * The singleton keeps a reference to the ball, and so to its activity's view tree, until
     * onDestroy or the next floatClick clears it.
     */
    private var mBall: View? = null
    /**
     * mYz and mVip are the last values from setFloat, kept so a ball created later still shows
     * them.
     */
    private var mYz = 0
    private var mVip = 0

    /**
     * Shows the ball on [activity], replacing any ball shown before. A tap opens the service
     * centre when [arg] is "service", else the user centre.
     */
    fun floatClick(activity: Activity, arg: String) {
        // Drops the previous ball wherever it is shown, so repeated calls never stack two balls.
        onDestroy(activity)
        // Without a content view nothing is shown, and since the old ball was already removed, no
        // ball is on screen at all.
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val ball = LayoutInflater.from(activity).inflate(R.layout.loong_xf_ball_layout, content, false)
        ball.setOnClickListener {
            AnalyticsEventUtil.getInstance().clickFloating()
            if (arg == "service") LoongBall.userEvent().enterServiceCenter(activity)
            else LoongBall.userEvent().enterUserCenter(activity)
        }
        // addView without LayoutParams uses the ones inflate built from the layout root, because
        // content was passed as parent with attachToRoot false.
        content.addView(ball)
        mBall = ball
        showState()
        // The flag is consumed by the first floatClick after login, on whichever screen that
        // happens, so the tips show once.
        if (mHintUserInfo) {
            mHintUserInfo = false
            ToastView.toastUserInfo(activity, LoongBall.userEvent().loginUserInfo()?.tips)
        }
    }

    /** [yz] > 0 shows the red dot; [vip] > 0 shows "VIP n" on the ball. */
    fun setFloat(yz: Int, vip: Int) {
        mYz = yz
        mVip = vip
        showState()
    }

    /**
     * Removes the ball from whichever screen shows it. [activity] is the caller's screen, which may
     * be another one (e.g. the user centre at logout) or null.
     */
    fun onDestroy(activity: Activity?) {
        // The parent is taken from the view itself, which is why the activity argument is not
        // needed here.
        mBall?.let { (it.parent as? ViewGroup)?.removeView(it) }
        mBall = null
    }

    private fun showState() {
        val ball = mBall ?: return
        // Example: setFloat(0, 3) hides the badge and shows the VIP string formatted with 3.
        // setFloat(2, 0) shows the badge and the plain ball text.
        ball.findViewById<View>(R.id.loong_xf_badge).visibility = if (mYz > 0) View.VISIBLE else View.GONE
        ball.findViewById<TextView>(R.id.loong_xf_ball_text).text =
            if (mVip > 0) ball.context.getString(R.string.loong_xf_vip, mVip)
            else ball.context.getString(R.string.loong_xf_ball)
    }

    companion object {
        private val instance = KXF()

        @JvmStatic
        fun getInstance() = instance
    }
}
