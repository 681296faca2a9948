/*
 * Gives the album code the application context held by AppGlobals.
 */
package cn.seldenia.legend.album.global

import android.content.Context
import com.example.litepal.AppGlobals

object AlbumAppGlobals {
    /** The application context. */
    @JvmStatic
    fun getContext(): Context = AppGlobals.getApplication()
}
