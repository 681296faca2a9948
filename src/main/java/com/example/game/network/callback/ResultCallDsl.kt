package com.example.game.network.callback

// Each branch comes in two forms: `success { }` on the call and `success(call) { }`.

/** Runs [block] with the parsed bean, as both receiver and argument. */
fun <T> ResultCall<T, FuelError>.success(block: T.(T) -> Unit) {
    if (this is ResultCall.Success) value.block(value)
}

@JvmName("successOf")
fun <T> success(call: ResultCall<T, FuelError>, block: T.(T) -> Unit) = call.success(block)

/** Runs [block] with the raw text: string data, or "" when an object request got empty data. */
fun ResultCall<*, FuelError>.successRaw(block: (String) -> Unit) {
    if (this is ResultCall.Raw) block(raw)
}

@JvmName("successRawOf")
fun successRaw(call: ResultCall<*, FuelError>, block: (String) -> Unit) = call.successRaw(block)

/** Runs [block] on a server or parse error. */
fun ResultCall<*, FuelError>.failure(block: (FuelError) -> Unit) {
    if (this is ResultCall.Error) block(error)
}

@JvmName("failureOf")
fun failure(call: ResultCall<*, FuelError>, block: (FuelError) -> Unit) = call.failure(block)

/** Runs [block] when the request failed at the network level. */
fun ResultCall<*, FuelError>.cancel(block: () -> Unit) {
    if (this is ResultCall.Cancel) block()
}

@JvmName("cancelOf")
fun cancel(call: ResultCall<*, FuelError>, block: () -> Unit) = call.cancel(block)
