/*
 * initialize() stores the process Application from AppGlobals, so it throws IllegalStateException
 * if called before the Application exists.
 */
package com.example.litepal.withKotlin

import android.content.Context
import com.example.litepal.AppGlobals

/** The local store entry point; nothing in the SDK uses a database yet, so it only keeps the context. */
object LitePal {
    private var context: Context? = null

    fun initialize() {
        context = AppGlobals.getApplication()
    }
}
