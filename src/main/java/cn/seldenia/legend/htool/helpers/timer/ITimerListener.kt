/*
 * Per-tick callback of TimerDelegate, run on the main thread.
 */
package cn.seldenia.legend.htool.helpers.timer

fun interface ITimerListener {
    /** Called once a second with the seconds left (count-down) or passed (count-up). */
    fun onTimer(counter: Long)
}
