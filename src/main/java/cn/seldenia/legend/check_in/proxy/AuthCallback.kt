/*
 * Callback the game registers to receive the logged-in user as JSON.
 */
package cn.seldenia.legend.check_in.proxy

/**
 * The game's login listener: told the logged-in user as JSON.
 */
interface AuthCallback {
    fun onLoginSuccess(userInfoJson: String)
}
