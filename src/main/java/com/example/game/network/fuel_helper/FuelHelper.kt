/*
 * A process-wide singleton that holds the Gson instance, the envelope parser and the text used for
 * an empty data node.
 */
package com.example.game.network.fuel_helper

import com.example.game.network.callback.HttpRespondDataWrapper
import com.example.game.network.entiy.CommonEntity
import com.google.gson.Gson

/** Shared parsing settings of the HTTP layer. */
class FuelHelper private constructor() {
    /**
     * One Gson is shared by the data parsers and, through the lambda below, by the envelope
     * parser.
     */
    val gson = Gson()

    /** Reads the response envelope; by default as [CommonEntity]. */
    val wrapperParse = WrapperParse { gson.fromJson(it, CommonEntity::class.java) }

    /** The message used when a response carries no data. */
    fun dataMsg(): String = "No data"

    /**
     * Declared as a fun interface so a Kotlin lambda can implement it, as wrapperParse does.
     */
    fun interface WrapperParse {
        fun onWrapperParse(res: String): HttpRespondDataWrapper
    }

    companion object {
        private val instance = FuelHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
