/*
 * code defaults to -1 and the message to empty; msg exposes the message.
 */
package com.example.game.network.callback

/** A server or parse error. */
class FuelError(val code: Int = -1, message: String = "") {
    val msg: String = message
}
