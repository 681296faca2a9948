/*
 * Finds the Activity behind a possibly wrapped context and sets immersive flags on its window.
 */
package cn.seldenia.legend.htool.helpers

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View

/**
 * Hides the status and navigation bars (sticky immersive) of the activity behind this context.
 * Does nothing when no activity is found.
 */
@Suppress("DEPRECATION")
fun Context.hideSysUI() {
    var context: Context? = this
    // Unwraps ContextWrapper layers, such as a themed wrapper around an activity, until it reaches
    // an Activity or a context that is not a wrapper.
    while (context !is Activity && context is ContextWrapper) {
        context = context.baseContext
    }
    val window = (context as? Activity)?.window ?: return
    // Sticky immersive lets the bars come back briefly on an edge swipe and then hide again on
    // their own.
    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
}

