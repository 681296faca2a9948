/*
 * Each extension checks for one concrete subclass and runs its block only on a match. A caller can
 * chain all four on one result and exactly one fires. They are defined only for FuelError as the
 * error type.
 */
package com.example.game.network.callback

/** Runs [block] with the parsed bean, as both receiver and argument. */
fun <T> ResultCall<T, FuelError>.success(block: T.(T) -> Unit) {
    // value is passed twice so the block can refer to it as either this or it.
    if (this is ResultCall.Success) value.block(value)
}

/**
 * Runs [block] with the raw text: string data (the response message when an `ignore` string request got
 * empty data), or "" when an object request got empty data.
 */
fun ResultCall<*, FuelError>.successRaw(block: (String) -> Unit) {
    if (this is ResultCall.Raw) block(raw)
}

/** Runs [block] on a server or parse error. */
fun ResultCall<*, FuelError>.failure(block: (FuelError) -> Unit) {
    if (this is ResultCall.Error) block(error)
}

/** Runs [block] when the request failed at the network level. */
fun ResultCall<*, FuelError>.cancel(block: () -> Unit) {
    if (this is ResultCall.Cancel) block()
}
