/*
 * Two message styles: a Toasty info toast, and an in-layout banner added over the top of the
 * activity's content frame.
 */
package cn.seldenia.legend.htool.helpers

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.seldenia.legend.R
import cn.seldenia.legend.htool.views.toasty.Toasty

object ToastView {

    /** Info toast styled by Toasty.Config. A null or empty message shows nothing. */
    @JvmStatic
    fun toastInfo(context: Context, msg: String?) {
        if (msg.isNullOrEmpty()) return
        Toasty.info(context, msg).show()
    }

    /**
     * Banner across the top of the activity's content, removed after a few seconds. A null or
     * empty message, or a finishing activity, shows nothing.
     */
    @JvmStatic
    fun toastUserInfo(activity: Activity, msg: String?) {
        if (msg.isNullOrEmpty() || activity.isFinishing) return
        // Returns without showing anything when the content frame is not found.
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val res = activity.resources
        val banner = TextView(activity).apply {
            text = msg
            setTextColor(ContextCompat.getColor(activity, R.color.g_base_toast_text))
            setBackgroundColor(ContextCompat.getColor(activity, R.color.g_base_toast_bg))
            val pad = res.getDimensionPixelSize(R.dimen.g_base_toast_padding_h)
            setPadding(pad, pad, pad, pad)
        }
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // FrameLayout params with gravity TOP pin a full-width, text-high banner to the top edge.
        params.gravity = Gravity.TOP
        // Added last, so it draws over earlier children; banners from repeated calls stack at the
        // same spot.
        content.addView(banner, params)
        // The delay comes from g_base_banner_ms; each posted removal removes only its own banner.
        banner.postDelayed({ content.removeView(banner) }, res.getInteger(R.integer.g_base_banner_ms).toLong())
    }
}
