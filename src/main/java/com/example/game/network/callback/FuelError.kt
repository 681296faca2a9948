package com.example.game.network.callback

/**
 * A server or parse error. [msg] is also reachable as `getMsg()`, as some callers write it.
 */
class FuelError(val code: Int = -1, message: String = "") {
    @get:JvmName("msgValue")
    val msg: String = message

    fun getMsg(): String = msg
}
