/*
 * Serves HtmlCompat's image requests with Glide bitmap loads. It returns a placeholder drawable at
 * once, then fills and resizes it when the load completes.
 */
package cn.seldenia.legend.htool.views.htmltextview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

/**
 * Loads each <img> source from the network with Glide. The span gets an empty drawable at once;
 * when the image arrives it is put inside and the text is set again so the lines are re-measured.
 * With matchParentWidth the image is scaled to the TextView's content width.
 */
class HtmlHttpImageGetter(private val textView: TextView, private val matchParentWidth: Boolean) : Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable {
        val holder = UrlDrawable()
        Glide.with(textView.context).load(source).asBitmap().into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
                val image = BitmapDrawable(textView.resources, resource)
                var width = image.intrinsicWidth
                var height = image.intrinsicHeight
                // Content width at the moment the image arrives. If the TextView has not been laid
                // out it is 0 or negative, and the image keeps its own size.
                val maxWidth = textView.width - textView.paddingLeft - textView.paddingRight
                if (matchParentWidth && maxWidth > 0 && width > 0) {
                    // Height is scaled before width changes: a 400x200 image in a 1000px-wide
                    // content area becomes 1000x500, with integer division rounding down.
                    height = height * maxWidth / width
                    width = maxWidth
                }
                image.setBounds(0, 0, width, height)
                holder.drawable = image
                // The placeholder's bounds must match, because the span measures the drawable it
                // was given, not the inner image.
                holder.setBounds(0, 0, width, height)
                // Setting the same text again makes the TextView measure its spans anew, so the
                // line grows to the image's new bounds.
                textView.text = textView.text
            }
        })
        return holder
    }

    /** Empty until the image is loaded, then draws it. */
    private class UrlDrawable : Drawable() {
        var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }

        override fun setAlpha(alpha: Int) {}

        override fun setColorFilter(colorFilter: ColorFilter?) {}

        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
