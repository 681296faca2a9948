/*
 * Checks token choice only through the log. tokensLogged collects what AnalyticsEventUtil wrote
 * under its own tag with the token prefix and keeps the text after ": ".
 */
package cn.seldenia.legend.auxiliary

import cn.seldenia.legend.auxiliary.af_support.AdjustTokenBean
import cn.seldenia.legend.auxiliary.af_support.AnalyticsEventUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticsEventUtilTest {
    private fun tokensLogged() = ShadowLog.getLogsForTag("AnalyticsEventUtil")
        .map { it.msg }.filter { it.startsWith("onAdjustToken_token: ") }.map { it.substringAfter(": ") }

    @Test
    fun eventsGetTheTokenListedForTheirName() {
        val util = AnalyticsEventUtil.getInstance()
        util.addAdjustGameAppEventList(listOf(AdjustTokenBean("sign_up", "abc123"), AdjustTokenBean("login", "def456")))
        util.gameSigIn()
        util.createRoleEvent()
        // The first event must log the first registered token and the second an empty token. The
        // second registered token must never be logged.
        assertEquals(listOf("abc123", ""), tokensLogged())
    }
}
