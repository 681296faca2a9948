/*
 * Callback for the moment a TimerDelegate run reaches its duration.
 */
package cn.seldenia.legend.htool.helpers.timer

fun interface EndTimerListener {
    fun onTheEnd()
}
