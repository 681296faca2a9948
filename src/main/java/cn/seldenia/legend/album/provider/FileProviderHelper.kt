/*
 * Turns a local file into a content URI through the SDK's FileProvider, whose authority is the app
 * package plus a suffix.
 */
package cn.seldenia.legend.album.provider

import android.net.Uri
import androidx.core.content.FileProvider
import cn.seldenia.legend.album.global.AlbumAppGlobals
import java.io.File

object FileProviderHelper {
    /**
     * The content URI of a local file through the SDK's FileProvider (declared in the manifest;
     * its roots are in res/xml/loong_file_paths.xml).
     */
    @JvmStatic
    fun getFileUri(file: File): Uri {
        val context = AlbumAppGlobals.getContext()
        // For a package "com.game" the authority is "com.game.legend.fileprovider".
        return FileProvider.getUriForFile(context, "${context.packageName}.legend.fileprovider", file)
    }
}
