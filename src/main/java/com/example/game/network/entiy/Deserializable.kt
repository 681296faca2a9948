/*
 * Implementations receive the shared Gson and the data node's text, and must return a non-null T.
 */
package com.example.game.network.entiy

import com.google.gson.Gson

/** Turns the data node of a response into [T]. */
interface Deserializable<T : Any> {
    fun onDeserialize(gson: Gson, json: String): T
}
