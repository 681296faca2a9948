/*
 * Logs, through one eager singleton, each activity of the app as it is created and as it is
 * destroyed. initialize registers it once on the application through LoongBall.context. The other
 * lifecycle callbacks do nothing.
 */
package cn.seldenia.legend.catches

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

import cn.seldenia.legend.loong_ball.LoongBall

/**
 * Logs the pages (activities) the player opens and closes.
 */
class PageListen private constructor() : Application.ActivityLifecycleCallbacks {
    private var registered = false

    /** LoongBall.initvs may run more than once; the callbacks are registered only the first time. */
    fun initialize() {
        // Without this flag, each further call would add another registration and every event
        // would be logged again.
        if (registered) return
        registered = true
        LoongBall.context.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Only the class's simple name is logged.
        Log.d(TAG, "open ${activity.javaClass.simpleName}")
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        Log.d(TAG, "close ${activity.javaClass.simpleName}")
    }

    companion object {
        private const val TAG = "PageListen"
        private val mInstance = PageListen()

        @JvmStatic
        fun get() = mInstance
    }
}
