/*
 * Glide helpers. antisLocal attaches a listener that forwards a request's failure or success to an
 * ImgLoaderCallback, then lets the caller start the load. onCacheImg prefetches a URL into the
 * disk cache.
 */
package cn.seldenia.legend.htool.helpers

import com.bumptech.glide.DrawableRequestBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import cn.seldenia.legend.htool.htool_context.LuContext

interface ImgLoaderCallback {
    fun onError(e: Exception?)
    fun onSuccess()
}

/**
 * Reports the request's outcome to the callback, then hands the request on to be loaded.
 */
fun <M> antisLocal(
    request: DrawableRequestBuilder<M>,
    callback: ImgLoaderCallback?,
    into: (DrawableRequestBuilder<M>) -> Unit
) {
    into(request.listener(object : RequestListener<M, GlideDrawable> {
        override fun onException(e: Exception?, model: M, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
            callback?.onError(e)
            // Returning false lets Glide go on with its own failure handling, such as an error
            // drawable.
            return false
        }

        override fun onResourceReady(resource: GlideDrawable?, model: M, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
            callback?.onSuccess()
            // Returning false lets Glide put the resource into the target as usual.
            return false
        }
    }))
}

/** Downloads an image into Glide's disk cache so that it shows at once later. */
fun onCacheImg(url: String) {
    // An empty URL is skipped before any Glide call.
    if (url.isEmpty()) return
    Glide.with(LuContext.getContext()).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
}
