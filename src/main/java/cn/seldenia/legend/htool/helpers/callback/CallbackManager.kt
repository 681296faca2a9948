/*
 * Singleton map from a string key to a Boolean callback. Adding an existing key replaces the
 * earlier callback, and an unknown key gives null.
 */
package cn.seldenia.legend.htool.helpers.callback

/**
 * Registry of named callbacks: registered in one place, fired by key in another.
 */
class CallbackManager private constructor() {

    fun interface Callback {
        fun executeCallback(arg: Boolean)
    }

    private val callbacks = HashMap<String, Callback>()

    fun addCallback(key: String, callback: Callback) {
        callbacks[key] = callback
    }

    fun getCallback(key: String): Callback? = callbacks[key]

    companion object {
        private val instance = CallbackManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
