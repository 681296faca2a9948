/*
 * Callback the game registers to be told that the user logged out.
 */
package cn.seldenia.legend.check_in.proxy

/**
 * The game's logout listener.
 */
interface AuthExit {
    fun onLoginExit()
}
