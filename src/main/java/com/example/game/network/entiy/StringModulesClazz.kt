/*
 * Returns the data node text unchanged without Gson. ignore is only carried here, for the response
 * parser to read.
 */
package com.example.game.network.entiy

import com.google.gson.Gson

/** Keeps the data node as text; with [ignore], empty data still succeeds (see parseResponse). */
class StringModulesClazz(val ignore: Boolean) : Deserializable<String> {
    override fun onDeserialize(gson: Gson, json: String): String = json
}
