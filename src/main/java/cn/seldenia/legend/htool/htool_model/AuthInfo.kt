/*
 * Persists login state as Gson JSON in the default MMKV store under three keys: the current user,
 * the account list and an installation id. saveLogInUser writes both the user and the list, while
 * exitLogin removes only the user. The getters decode the JSON again on each call, so every call
 * returns newly built objects.
 */
package cn.seldenia.legend.htool.htool_model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import java.util.UUID

/**
 * The logged-in user and the accounts used on this device, kept across restarts.
 */
object AuthInfo {
    private const val USER = "auth_login_user"
    private const val ACCOUNTS = "auth_accounts"
    private const val UUID_KEY = "auth_uuid"
    private val gson = Gson()
    private val store get() = MMKV.defaultMMKV()

    /** Stores the user as logged in and puts it, newest first, in the account list. */
    @JvmStatic
    fun saveLogInUser(user: AuthUser) {
        user.lastLogInTime = System.currentTimeMillis()
        store.encode(USER, gson.toJson(user))
        // Dropping any entry with the same userid before prepending keeps one entry per account,
        // so logging in again moves the account instead of duplicating it.
        val ls = (getAccountList() ?: mutableListOf()).filter { it.userid != user.userid }
        writeAccounts(listOf(user) + ls)
    }

    /**
     * Replaces the account list, e.g. after a delete. Where the stored list holds a newer copy of
     * an account (saved by saveLogInUser since the caller read the list), that copy stays.
     */
    @JvmStatic
    fun setAccounts(list: List<AuthUser>) {
        // Accounts absent from list are dropped even if stored. If the stored copy has time 200
        // and the passed one 100, the stored copy is written; with equal times the passed copy is
        // written.
        val stored = getAccountList().orEmpty().associateBy { it.userid }
        writeAccounts(list.map { u ->
            stored[u.userid]?.takeIf { it.lastLogInTime > u.lastLogInTime } ?: u
        })
    }

    @JvmStatic
    fun getAccountList(): MutableList<AuthUser>? {
        // A missing key yields an empty list rather than null, which saveLogInUser and setAccounts
        // rely on.
        val json = store.decodeString(ACCOUNTS, null) ?: return mutableListOf()
        return gson.fromJson(json, object : TypeToken<MutableList<AuthUser>>() {}.type)
    }

    @JvmStatic
    fun getLogInUser(): AuthUser? =
        store.decodeString(USER, null)?.let { gson.fromJson(it, AuthUser::class.java) }

    @JvmStatic
    fun getUserid(): String? = getLogInUser()?.userid

    @JvmStatic
    fun getToken(): String = getLogInUser()?.getToken() ?: ""

    @JvmStatic
    fun isLoginOut(): Boolean = getLogInUser() == null

    /** Logs the user out; the account list stays for the account switch. */
    @JvmStatic
    fun exitLogin() {
        store.removeValueForKey(USER)
    }

    /** An id made once for this installation. */
    @JvmStatic
    fun getUuid(): String = store.decodeString(UUID_KEY, null)
        ?: UUID.randomUUID().toString().also { store.encode(UUID_KEY, it) }

    private fun writeAccounts(ls: List<AuthUser>) {
        // The list passes through AuthUser.order before it is saved, so that method decides the
        // final stored order.
        store.encode(ACCOUNTS, gson.toJson(AuthUser.order(ls)))
    }
}
