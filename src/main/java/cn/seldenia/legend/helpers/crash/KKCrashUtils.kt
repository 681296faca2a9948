/*
 * Chains onto the default uncaught-exception handler. init wraps the handler in place at the time
 * of the call, so it belongs early and once: a second call wraps its own handler and saves each
 * crash twice.
 */
package cn.seldenia.legend.helpers.crash

import android.app.Application
import android.util.Log

import cn.seldenia.legend.helpers.KKUtil

/**
 * Keeps the text of an uncaught crash, so it can be sent to the server on a later start.
 */
class KKCrashUtils private constructor() {

    /** The crash is stored first, then handed on to the handler that was there before. */
    fun init(app: Application) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            KKUtil.saveCrash(Log.getStackTraceString(e))
            // With no earlier handler, nothing is passed on after saving.
            previous?.uncaughtException(thread, e)
        }
    }

    companion object {
        private val mInstance = KKCrashUtils()

        @JvmStatic
        fun getInstance() = mInstance
    }
}
