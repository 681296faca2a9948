/*
 * Lets login panels ask their host whether this login is authorised.
 */
package cn.seldenia.legend.check_in

/**
 * Implemented by the login host. An authorised login (token expired, password changed) prefills
 * the first saved account.
 */
interface AuthEventProxy {
    fun isAuthLogin(): Boolean
}
