/*
 * Holds a reflection Type, so generic targets such as parameterized lists can be parsed; the Class
 * constructor covers plain beans.
 */
package com.example.game.network.entiy

import com.google.gson.Gson
import java.lang.reflect.Type

/** Parses the data node with Gson into [type]. */
class ModulesClazz<T : Any>(private val type: Type) : Deserializable<T> {
    constructor(clazz: Class<T>) : this(clazz as Type)

    override fun onDeserialize(gson: Gson, json: String): T = gson.fromJson(json, type)
}
