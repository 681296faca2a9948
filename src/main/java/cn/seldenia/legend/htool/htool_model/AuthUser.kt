/*
 * Holds an account record mapped by Gson from short JSON keys, and derives a decrypted token from
 * it on demand. toString, equals and hashCode all key on userid, so the list helpers deduplicate
 * by that id. getToken caches the output of refreshToken in mTokenPri, which is itself serialized
 * under its own key.
 */
package cn.seldenia.legend.htool.htool_model

import cn.seldenia.legend.htool.helpers.ApiCrypter
import cn.seldenia.legend.htool.helpers.MD5Util
import cn.seldenia.legend.htool.htool_holder.ConfigHolder
import com.blankj.utilcode.util.DeviceUtils
import com.google.gson.annotations.SerializedName
import java.util.Objects

data class AuthUser(
    @SerializedName("token")
    val tk: String? = null,
    @SerializedName("uid")
    val userid: String? = null,
    @SerializedName("nick")
    val user: String? = null,
    @SerializedName("notice")
    val notice: String? = null,
    @SerializedName("tips")
    val tips: String? = null,
    @SerializedName("vip")
    val vipIndex: Int = 0,
    @SerializedName("yz")
    val mYz: Int = 0,
    @SerializedName("yztime")
    val yzTime: String? = null,
    @SerializedName("edition")
    val edition: String? = null,
    @SerializedName("version")
    val version: Int = 0,
    @SerializedName("force")
    val force: Int = 0,
    @SerializedName("download")
    val download: String? = null,
    @SerializedName("auth")
    val auth: Int = 0,
    @SerializedName("openpay")
    val openPay: Int = 0,
    @SerializedName("info")
    var infoConfig: InfoConfig? = null,
    @SerializedName("lastLogInTime")
    var lastLogInTime: Long = 0,
    @SerializedName("mLogInType")
    var mLogInType: String = "",
    @SerializedName("mTokenPri")
    private var mTokenPri: String = "",
    @SerializedName("isreg")
    var isReg: Int? = 0
) {
    companion object {
        // Keeps the first user of each distinct user id
        @JvmStatic
        fun distinctById(ls: List<AuthUser>): List<AuthUser> {
            return ls.distinctBy { it.toString() }
        }

        /**
         * Deduplicates first, then sorts newest login first; the sort is stable, so equal times
         * keep their list order.
         */
        @JvmStatic
        fun order(ls: List<AuthUser>): List<AuthUser> {
            return distinctById(ls).sortedByDescending { it.lastLogInTime }
        }
    }

    /**
     * A null isReg or any value other than 1 counts as not registered.
     */
    fun isRegister(): Boolean {
        return isReg == 1
    }

    /**
     * Decrypts lazily once and reuses the cached value; an empty decryption result is recomputed
     * on every call.
     */
    fun getToken(): String {
        if (mTokenPri.isNotEmpty()) {
            return mTokenPri
        }
        refreshToken()
        return mTokenPri
    }

    override fun equals(other: Any?): Boolean {
        return other is AuthUser && this.toString().equals(other.toString())
    }

    override fun hashCode(): Int {
        return Objects.hash(userid)
    }

    /**
     * toString returns only the user id, or "null" when it is missing. equals and distinctById use it as
     * the identity key, so all users without an id count as one.
     */
    override fun toString(): String {
        return "$userid"
    }

    fun refreshToken() {
        // The first key is the reversed MD5 hex of gameId joined to the device id, so it differs
        // per device.
        val first: String = StringBuilder(MD5Util.toMd5(ConfigHolder.getInstance().gameId + DeviceUtils.getUniqueDeviceId())).reverse().toString()
        var second = StringBuilder(MD5Util.toMd5(ConfigHolder.getInstance().gameKey)).reverse().toString()
        // Keeps 16 characters, indices 12 to 27, of the reversed 32-character MD5 hex of gameKey.
        second = second.substring(12, 28)
        // Overwrites the cached token, so calling this directly forces a fresh decryption.
        this.mTokenPri = ApiCrypter.decrypt(this.tk, first, second)
    }
}
