/*
 * Starts payments the way the game does, through LoongBall.onPaying().pay with a listener, and
 * follows them through PaymentActivity, its channel list and the page each channel opens. open
 * builds the launching activity and then builds PaymentActivity from the intent that pay started.
 * pay selects a channel and builds the page from the next started intent. back returns the page's
 * result to the host, which then reports to the listener.
 */
package cn.seldenia.legend.exchange

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import cn.seldenia.legend.R
import cn.seldenia.legend.ServerTest
import cn.seldenia.legend.auxiliary.extra.ByAndroidPayingActivity
import cn.seldenia.legend.auxiliary.trade.ui.PayWebViewActivityPanel
import cn.seldenia.legend.exchange.proxy.PaymentProxy
import cn.seldenia.legend.htool.exchange.DealBean
import cn.seldenia.legend.htool.htool_model.deal_param.DealParam
import cn.seldenia.legend.htool.views.loading_layout.LoadingLayout
import cn.seldenia.legend.loong_ball.LoongBall
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Payment as the game starts it, against the stand-in server (which reports paid only what a test pays). */
@RunWith(RobolectricTestRunner::class)
class PaymentTest : ServerTest() {
    /**
     * Written by the listener passed to pay: "success", "error", or null while nothing has been
     * reported.
     */
    private var result: String? = null
    private lateinit var host: PaymentActivity

    private fun open(money: String, uid: String = "") {
        val play = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Positional arguments: A1 is the order id that reappears in the payment page URL, money
        // is the amount, and uid is the user id that the balance test fills in. An amount of 0
        // gets no channels.
        val param = DealParam("", "A1", "", money, "1", "Ann", "r1", "60 gems", "$", "s1", uid, "", false)
        LoongBall.onPaying().pay(play, param, object : PaymentProxy.IPayListener {
            override fun success() { result = "success" }
            override fun error() { result = "error" }
        })
        // pay only starts PaymentActivity. Robolectric does not run started activities, so it is
        // built here from the intent captured on the launching activity.
        host = Robolectric.buildActivity(PaymentActivity::class.java, shadowOf(play).nextStartedActivity).setup().get()
    }

    private fun list() = host.findViewById<ListView>(R.id.mListView)

    /** Picks the channel [name], pays and returns the activity the order opened. */
    private fun <T : Activity> pay(name: String, page: Class<T>): T {
        // Channels arrive asynchronously, so rows are read only after at least one exists.
        waitFor { list().adapter.count > 0 }
        val items = (0 until list().adapter.count).map { list().adapter.getItem(it) as DealBean.NorDealBeanListItem }
        // Selects the row by payName, so the test does not depend on channel order.
        list().performItemClick(null, items.indexOfFirst { it.payName == name }, 0)
        host.findViewById<View>(R.id.pay_btn).performClick()
        // The order is placed with the server before any page starts. peek waits for the intent
        // without consuming it, and the next line takes it.
        waitFor { shadowOf(host).peekNextStartedActivity() != null }
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(page.name, intent.component?.className)
        return Robolectric.buildActivity(page, intent).setup().get()
    }

    /** Hands the finished page's result back to the host, as the system does. */
    private fun back(page: Activity) {
        assertTrue(page.isFinishing)
        // Robolectric does not deliver results between activities, so the page's result code and
        // data are passed to the host by hand. This is what makes the host call the listener.
        shadowOf(host).receiveResult(page.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
    }

    /**
     * Reads the text from a custom TextView view when the toast has one, and otherwise from its
     * plain text.
     */
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()
        ?: ShadowToast.getTextOfLatestToast()

    @Test
    fun showsChannelsWithFirstSelected() {
        open("6")
        // For an amount of 6 the server offers five channels, with Card first and preselected.
        waitFor { list().adapter.count == 5 }
        val row = list().adapter.getView(0, null, list())
        assertEquals("Card", row.findViewById<TextView>(R.id.title).text.toString())
        assertTrue(row.findViewById<View>(R.id.cb_pay_check).isSelected)
    }

    @Test
    fun webPagePaidByTheTestReportsSuccess() {
        open("6")
        val page = pay("Card", PayWebViewActivityPanel::class.java)
        val web = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // The web page loads the server's payPage for order A1, the id given in open.
        assertEquals(server.url("/payPage.html?order=A1").toString(), shadowOf(web).lastLoadedUrl)
        // Makes the page report payment: RESULT_OK with PayWebViewResult set to true.
        page.setResult(Activity.RESULT_OK, Intent().putExtra("PayWebViewResult", true))
        page.finish()
        back(page)
        assertEquals("success", result)
        assertTrue(host.isFinishing)
    }

    @Test
    fun webPageLeftIsUnpaid() {
        open("6")
        val page = pay("Card", PayWebViewActivityPanel::class.java)
        // Finishing without setting a result leaves the default cancelled code. The host treats
        // that as a failure and shows the fail hint.
        page.finish()
        back(page)
        assertEquals("error", result)
        assertEquals(app.getString(R.string.loong_str_pay_fail_hint), toast())
        assertTrue(host.isFinishing)
    }

    @Test
    fun payAppStandInIsUnpaid() {
        open("6")
        // The Alipay page's result is passed straight back without paying, so the listener gets
        // error.
        back(pay("Alipay", ByAndroidPayingActivity::class.java))
        assertEquals("error", result)
        assertTrue(host.isFinishing)
    }

    @Test
    fun noChannelsShowsEmptyView() {
        open("0")
        val loading = host.findViewById<LoadingLayout>(R.id.mLoading)
        val empty = app.getString(R.string.g_base_no_msg)
        // The empty state is one of LoadingLayout's children, shown as a visible TextView holding
        // the no-data string.
        waitFor { (0 until loading.childCount).map { loading.getChildAt(it) }
            .any { it.visibility == View.VISIBLE && (it as? TextView)?.text?.toString() == empty } }
    }

    @Test
    fun refusedOrderShowsServerMessage() {
        open("6")
        waitFor { list().adapter.count > 0 }
        // Row 3 is the channel the balance test pays with. With the empty uid from open, the
        // server refuses the order, its message is toasted, the listener is not called and the
        // host stays open.
        list().performItemClick(null, 3, 0)
        host.findViewById<View>(R.id.pay_btn).performClick()
        waitFor { toast() == "Insufficient balance" }
        assertNull(result)
        assertFalse(host.isFinishing)
    }

    @Test
    fun balancePaidByTheTestReportsSuccess() {
        // Gives u1 a balance of 10 on the server, enough for the amount 6, and opens the payment
        // as user u1.
        game.addBalance("u1", 10.0)
        open("6", "u1")
        waitFor { list().adapter.count > 0 }
        list().performItemClick(null, 3, 0)
        host.findViewById<View>(R.id.pay_btn).performClick()
        waitFor { result == "success" }
    }
}
