/*
 * A picker country plus the fixed list all, which both the picker and the default lookup index.
 * Order matters: the first entry, CN, is the fallback when the device's country is not listed, and
 * list positions are the picker's row positions.
 */
package cn.seldenia.legend.helpers.country_code

/**
 * A country the phone login offers: region code (e.g. "CN"), dialling code (e.g. "+86") and name.
 */
data class CountryCodeBean(val code: String?, val dialCode: String, val name: String) {
    /**
     * all is built once and shared; being a data class, an entry equals any copy with the same
     * fields.
     */
    companion object {
        /** The countries of the picker. */
        val all = listOf(
            CountryCodeBean("CN", "+86", "China"),
            CountryCodeBean("HK", "+852", "Hong Kong"),
            CountryCodeBean("TW", "+886", "Taiwan"),
            CountryCodeBean("JP", "+81", "Japan"),
            CountryCodeBean("KR", "+82", "South Korea"),
            CountryCodeBean("SG", "+65", "Singapore"),
            CountryCodeBean("MY", "+60", "Malaysia"),
            CountryCodeBean("TH", "+66", "Thailand"),
            CountryCodeBean("VN", "+84", "Vietnam"),
            CountryCodeBean("ID", "+62", "Indonesia"),
            CountryCodeBean("PH", "+63", "Philippines"),
            CountryCodeBean("US", "+1", "United States"),
            CountryCodeBean("GB", "+44", "United Kingdom")
        )
    }
}
