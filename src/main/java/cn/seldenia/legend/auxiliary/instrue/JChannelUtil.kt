/*
 * Reads the install channel from the app's manifest meta-data.
 */
package cn.seldenia.legend.auxiliary.instrue

import android.content.Context
import android.content.pm.PackageManager

object JChannelUtil {
    /** The install channel: the app's manifest meta-data "CHANNEL", or null when there is none. */
    @JvmStatic
    fun getChannel(context: Context): String? {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // toString turns non-text meta-data, such as a number, into its text form.
        return info.metaData?.get("CHANNEL")?.toString()
    }
}
