/*
 * Lets parsing code check success, read status and message, and find the data node by key without
 * knowing the envelope's JSON shape.
 */
package com.example.game.network.callback

/** The response envelope: status, message and the key of the data node. */
interface HttpRespondDataWrapper {
    fun isSuccess(): Boolean

    fun onMessage(): String

    fun onStatusCode(): Int

    fun onInnerDataKey(): String
}
