/*
 * Runs a three-second TimerDelegate countdown on Robolectric's main looper and records each tick,
 * then the end callback, in order.
 */
package cn.seldenia.legend.htool.helpers.timer

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TimerDelegateTest {
    @Test
    fun countsDownToTheEnd() {
        val seen = mutableListOf<Long>()
        val timer = TimerDelegate.newInstance()
        timer.timerListener = ITimerListener { seen += it }
        timer.endTimerListener = EndTimerListener { seen += -1L }
        timer.duration = 3
        timer.setIsCountDown(true)
        timer.startTimer()
        // Advancing the paused main looper by 10 seconds, more than the 3-second duration, runs
        // every tick. The result is 3, 2, 1, then -1 from the end listener.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertEquals(listOf(3L, 2L, 1L, -1L), seen)
    }
}
