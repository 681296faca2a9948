/*
 * Image view that loads a banner's images URL through Glide, keeping its aspect with
 * adjustViewBounds. It stays GONE while the banner or its URL is null or empty.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide

/** The banner image above the service rows; hidden while there is none. */
class ServiceFragmentHeader(context: Context) : AppCompatImageView(context) {
    init {
        adjustViewBounds = true
        visibility = GONE
    }

    fun onShowImg(banner: GiftFloatServiceBanner?) {
        val url = banner?.images
        visibility = if (url.isNullOrEmpty()) GONE else VISIBLE
        if (!url.isNullOrEmpty()) Glide.with(context).load(url).into(this)
    }
}
