/*
 * Each outcome is carried by exactly one of four internal subclasses. Outside the module these are
 * built through the companion factories and read through the ResultCallDsl extensions. E is the
 * error type.
 */
package com.example.game.network.callback

/**
 * The outcome of one request: a parsed value, a raw string, an error or a cancel (network failure).
 */
sealed class ResultCall<T, E> {
    internal class Success<T, E>(val value: T) : ResultCall<T, E>()
    /**
     * Raw carries text rather than T, so it is read with successRaw, not success.
     */
    internal class Raw<T, E>(val raw: String) : ResultCall<T, E>()
    internal class Error<T, E>(val error: E) : ResultCall<T, E>()
    /**
     * Cancel has no payload, so callers only learn that the request did not complete.
     */
    internal class Cancel<T, E> : ResultCall<T, E>()

    companion object {
        fun <T, E> success(value: T): ResultCall<T, E> = Success(value)

        fun <T, E> successRaw(raw: String): ResultCall<T, E> = Raw(raw)

        fun <T, E> error(e: E): ResultCall<T, E> = Error(e)

        fun <T, E> cancel(): ResultCall<T, E> = Cancel()
    }
}
