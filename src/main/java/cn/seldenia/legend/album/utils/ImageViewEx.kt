/*
 * Loads a local file path into an ImageView with Glide, first turning the path into a URI through
 * FileProviderHelper and the app-wide context. localUrl hands its request and callback to
 * antisLocal, which attaches the target inside its lambda. videoLocalUrl attaches its own
 * listener. Both return without loading when the path is empty.
 */
package cn.seldenia.legend.album.utils

import android.net.Uri
import android.util.Log
import android.widget.ImageView

import cn.seldenia.legend.album.global.AlbumAppGlobals
import cn.seldenia.legend.album.provider.FileProviderHelper
import cn.seldenia.legend.htool.helpers.ImgLoaderCallback
import cn.seldenia.legend.htool.helpers.antisLocal

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.io.File


fun ImageView?.localUrl(url: String, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) return
    Log.d("convertItem", "item.path $url")

    // A null receiver skips loading entirely, whereas videoLocalUrl hands its nullable receiver
    // straight to into.
    this?.let { imageView ->
        antisLocal(Glide.with(AlbumAppGlobals.getContext()).load(FileProviderHelper.getFileUri(File(url))), callback) {
            it.into(imageView)
        }
    }
}


fun ImageView?.videoLocalUrl(url: String, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) return

    Glide.with(AlbumAppGlobals.getContext()).load(FileProviderHelper.getFileUri(File(url))).listener(object : RequestListener<Uri, GlideDrawable> {
        override fun onException(e: Exception?, model: Uri?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
            callback?.onError(e)
            // Returning false lets Glide go on with its default failure handling after the
            // callback runs.
            return false
        }

        override fun onResourceReady(resource: GlideDrawable?, model: Uri?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
            callback?.onSuccess()
            // Returning false lets Glide set the drawable on the target as usual.
            return false
        }

    }).into(this)
}
