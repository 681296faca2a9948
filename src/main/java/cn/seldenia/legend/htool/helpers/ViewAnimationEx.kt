/*
 * View extensions that fade or slide a view in or out with ViewPropertyAnimator. Each one first
 * cancels any running animation, so the calls can follow each other without clashing.
 */
package cn.seldenia.legend.htool.helpers

import android.view.View

/**
 * Shared by all four helpers; only visibleAlphaAnimation lets the caller choose a duration.
 */
private const val ANIM_DURATION = 300L

/** Fades out, then sets GONE and restores alpha so a later plain VISIBLE shows the view. */
fun View.goneAlphaAnimation() {
    animate().cancel()
    animate().alpha(0f).setDuration(ANIM_DURATION).withEndAction {
        // Runs only when the fade ends normally; a cancel skips it and leaves the view visible.
        visibility = View.GONE
        alpha = 1f
    }.start()
}

/** Sets VISIBLE and fades in from transparent; a duration of 0 shows it at once. */
fun View.visibleAlphaAnimation(duration: Long = ANIM_DURATION) {
    // Cancelling drops a pending fade-out's end action, so the view is not set GONE after this
    // shows it.
    animate().cancel()
    visibility = View.VISIBLE
    if (duration <= 0L) {
        alpha = 1f
        return
    }
    alpha = 0f
    animate().alpha(1f).setDuration(duration).start()
}

/** Sets VISIBLE and slides in from the left edge. */
fun View.visibleFromLeftAnimation() {
    animate().cancel()
    visibility = View.VISIBLE
    // Before the first layout the width is 0, so the screen width is used.
    translationX = -(if (width > 0) width else resources.displayMetrics.widthPixels).toFloat()
    animate().translationX(0f).setDuration(ANIM_DURATION).start()
}

/** Sets VISIBLE and slides up from the bottom. */
fun View.visibleVerticalTranBottomAnimation() {
    animate().cancel()
    visibility = View.VISIBLE
    // Starts one full height below its place; before layout the screen height is used.
    translationY = (if (height > 0) height else resources.displayMetrics.heightPixels).toFloat()
    animate().translationY(0f).setDuration(ANIM_DURATION).start()
}
