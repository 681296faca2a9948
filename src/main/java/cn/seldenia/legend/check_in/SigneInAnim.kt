/*
 * Plays the enter and exit animations for a ViewPanelView. Entering hides the panel's preview
 * view, slides the panel in with an overshoot, and removes the preview once the animation ends.
 * Exiting runs visibleAlphaAnimation on the preview, then plays the exit animation and runs an
 * optional callback when it ends. Both animations are loaded from XML and then given a fixed 500
 * ms duration, their own interpolator and fillAfter. They report back through the two listener
 * classes below.
 */
package cn.seldenia.legend.check_in

import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.AnticipateOvershootInterpolator

import cn.seldenia.legend.R
import cn.seldenia.legend.htool.helpers.visibleAlphaAnimation
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelView
import cn.seldenia.legend.loong_ball.LoongBall

internal object SigneInAnim {

    fun enterInAnim(mContentView: ViewPanelView?) {
        // INVISIBLE keeps the preview's space in the layout while the panel animates; the preview
        // switches to GONE only when onEnd fires.
        mContentView?.mPreView?.setVisibility(View.INVISIBLE)
        onOpen(mContentView) {
            mContentView?.mPreView?.setVisibility(View.GONE)
        }
    }

    fun exitAnim(mContentView: ViewPanelView?, onEnd: (() -> Unit)? = null) {
        mContentView?.mPreView?.visibleAlphaAnimation(0L)

        // A null panel makes onClose return early, so onEnd is never called in that case.
        onClose(mContentView, onEnd = onEnd)
    }

    /**
     * A null view returns without running onEnd.
     */
    private fun onOpen(mView: View?, onEnd: (() -> Unit)? = null) {
        if (mView == null) return
        if (mView.visibility != View.VISIBLE) mView.visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(LoongBall.context, R.anim.loong_login_enter)
        // fillAfter keeps the last animation frame applied after the animation finishes, instead
        // of snapping the view back to its start state.
        animation.fillAfter = true
        animation.interpolator = AnticipateOvershootInterpolator()
        // Overrides whatever duration the XML resource declares.
        animation.duration = 500
        animation.setAnimationListener(OpenAnimListener(onEnd))
        mView.startAnimation(animation)
    }

    private fun onClose(mView: View?, onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null) {
        if (mView == null) return
        if (mView.visibility != View.VISIBLE) mView.visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(LoongBall.context, R.anim.loong_login_exite)
        animation.fillAfter = true
        animation.interpolator = AccelerateInterpolator()
        animation.duration = 500
        animation.setAnimationListener(CloseAnimListener(onStart, onEnd))
        mView.startAnimation(animation)
    }
}

internal class OpenAnimListener(private val onEnd: (() -> Unit)?) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
        // do nothing
    }

    override fun onAnimationEnd(animation: Animation?) {
        onEnd?.invoke()
    }

    override fun onAnimationRepeat(animation: Animation?) {
        // do nothing
    }
}

internal class CloseAnimListener(
    private val onStart: (() -> Unit)?,
    private val onEnd: (() -> Unit)?
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
        // Unlike OpenAnimListener, this listener forwards the start event as well as the end.
        onStart?.invoke()
    }

    override fun onAnimationEnd(animation: Animation?) {
        onEnd?.invoke()
    }

    override fun onAnimationRepeat(animation: Animation?) {
        // do nothing
    }
}
