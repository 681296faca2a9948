/*
 * Config gathers settings in its own fields and copies them into the Toasty singleton only when
 * apply() runs, so a built Config changes nothing until then. info() reads the singleton fields at
 * call time to build a padded, rounded TextView, wraps it in a short toast and returns it without
 * showing it. The last built toast is remembered so that, with queueing off, the next info() call
 * cancels it first.
 */
package cn.seldenia.legend.htool.views.toasty

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import cn.seldenia.legend.R

/**
 * Toasts with a coloured rounded background. Look and behaviour come from Config.apply().
 */
object Toasty {
    @ColorRes private var infoTextColor = R.color.g_base_toast_text
    @ColorRes private var infoBgColor = R.color.g_base_toast_bg
    private var allowQueue = true
    private var isRTL = false
    /**
     * Keeps a reference to the most recent toast even after it has shown; it is only read when
     * queueing is off.
     */
    private var lastToast: Toast? = null

    @Suppress("DEPRECATION")
    @JvmStatic
    fun info(context: Context, message: CharSequence): Toast {
        val res = context.resources
        val textView = TextView(context).apply {
            text = message
            setTextColor(ContextCompat.getColor(context, infoTextColor))
            gravity = Gravity.CENTER
            val padH = res.getDimensionPixelSize(R.dimen.g_base_toast_padding_h)
            val padV = res.getDimensionPixelSize(R.dimen.g_base_toast_padding_v)
            setPadding(padH, padV, padH, padV)
            background = GradientDrawable().apply {
                setColor(ContextCompat.getColor(context, infoBgColor))
                cornerRadius = res.getDimension(R.dimen.g_base_toast_radius)
            }
            layoutDirection = if (isRTL) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        }
        // Without the queue a new toast replaces the one still showing.
        if (!allowQueue) lastToast?.cancel()
        // The toast is built on the application context, while the view and its resources use the
        // context passed in.
        val toast = Toast(context.applicationContext)
        toast.view = textView
        toast.duration = Toast.LENGTH_SHORT
        lastToast = toast
        // The caller must call show(); nothing here displays the toast.
        return toast
    }

    class Config private constructor() {
        private var allowQueue = true
        private var isRTL = false
        @ColorRes private var infoTextColor = R.color.g_base_toast_text
        @ColorRes private var infoBgColor = R.color.g_base_toast_bg

        /** This toast has no icon, so there is nothing to tint. */
        fun tintIcon(tintIcon: Boolean): Config = this

        fun allowQueue(allowQueue: Boolean): Config {
            this.allowQueue = allowQueue
            return this
        }

        fun setRTL(isRTL: Boolean): Config {
            this.isRTL = isRTL
            return this
        }

        fun setInfoTextColor(@ColorRes color: Int): Config {
            infoTextColor = color
            return this
        }

        fun setInfoBgColor(@ColorRes color: Int): Config {
            infoBgColor = color
            return this
        }

        /**
         * Copies every field, so a Config built with only setRTL(true) also resets the colours and
         * queueing to their defaults.
         */
        fun apply() {
            Toasty.allowQueue = allowQueue
            Toasty.isRTL = isRTL
            Toasty.infoTextColor = infoTextColor
            Toasty.infoBgColor = infoBgColor
        }

        companion object {
            @JvmStatic
            fun getInstance(): Config = Config()
        }
    }
}
