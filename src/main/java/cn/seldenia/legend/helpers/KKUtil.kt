/*
 * Helpers for the device's default country and the stored crash text. The crash text lives in
 * KKPreference under the key held in CRASH_INFO.
 */
package cn.seldenia.legend.helpers

import cn.seldenia.legend.helpers.country_code.CountryCodeBean
import cn.seldenia.legend.htool.helpers.KKPreference
import java.util.Locale

object KKUtil {
    private const val CRASH_INFO = "clash_info"

    /** The dialling code of the device's country; the first of the table when it is not listed. */
    @JvmStatic
    fun createCurrentCountryCode(): CountryCodeBean =
        CountryCodeBean.all.find { it.code == Locale.getDefault().country } ?: CountryCodeBean.all[0]

    /** The stored crash text, "" when there is none. */
    @JvmStatic
    fun getCrashInfo(): String = KKPreference.getInstance().getCustomAppProfile(CRASH_INFO)

    @JvmStatic
    fun saveCrash(text: String) {
        // Overwrites the earlier text, so only the latest crash is kept.
        KKPreference.getInstance().addCustomAppProfile(CRASH_INFO, text)
    }
}
