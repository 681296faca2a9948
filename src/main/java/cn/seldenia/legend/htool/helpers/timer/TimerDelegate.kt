/*
 * Drives a once-a-second loop by reposting one Runnable to the main-looper Handler. startTimer
 * cancels any pending tick, resets the count and runs the first tick synchronously. Each tick then
 * reports and reposts itself until the count reaches duration.
 */
package cn.seldenia.legend.htool.helpers.timer

import android.os.Handler
import android.os.Looper

/**
 * A per-second timer on the main thread: onTimer each tick, onTheEnd when duration seconds have
 * passed.
 */
class TimerDelegate private constructor() {
    var timerListener: ITimerListener? = null
    var endTimerListener: EndTimerListener? = null

    /** Length of the run in seconds. */
    var duration: Long = 0

    private var countDown = false
    private var passed = 0L
    private val handler = Handler(Looper.getMainLooper())

    private val tick = object : Runnable {
        override fun run() {
            // With duration 3 and count-down, the ticks report 3, 2, 1 and onTheEnd fires on the
            // fourth run, three seconds after start; a duration of 0 ends at once with no tick.
            if (passed >= duration) {
                endTimerListener?.onTheEnd()
                return
            }
            timerListener?.onTimer(if (countDown) duration - passed else passed)
            passed++
            handler.postDelayed(this, 1000L)
        }
    }

    fun setIsCountDown(isCountDown: Boolean) {
        countDown = isCountDown
    }

    /** Starts again from the beginning; the first tick is immediate. */
    fun startTimer() {
        stopTimer()
        passed = 0
        tick.run()
    }

    fun stopTimer() {
        handler.removeCallbacks(tick)
    }

    companion object {
        @JvmStatic
        fun newInstance() = TimerDelegate()
    }
}
