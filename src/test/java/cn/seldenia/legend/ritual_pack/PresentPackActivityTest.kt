/*
 * Robolectric tests of PresentPackActivity without a server. `open` passes the page number as the
 * "mPageIndex" extra, runs the activity through setup and drains the main looper before returning.
 * One test checks that index 4 shows the user centre. The other checks that a token-expiry
 * broadcast sends the user to login.
 */
package cn.seldenia.legend.ritual_pack

import android.content.Intent
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.seldenia.legend.check_in.AuthActivity
import cn.seldenia.legend.ritual_pack.sub_page.profile.UserCenterFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PresentPackActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(index: Int): PresentPackActivity {
        val intent = Intent(app, PresentPackActivity::class.java).putExtra("mPageIndex", index)
        val activity = Robolectric.buildActivity(PresentPackActivity::class.java, intent).setup().get()
        // Fragment transactions and handlers posted during setup only run when the main looper is
        // idled, so the fragment lists are empty without this.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun showsThePageForIndex() {
        val frame = open(4).supportFragmentManager.fragments.single()
        // The activity holds one container fragment, and the page for the index is one of its
        // child fragments.
        assertTrue(frame.childFragmentManager.fragments.single { it is UserCenterFragment }.isVisible)
    }

    @Test
    fun outOfTokenOpensLogin() {
        val activity = open(1)
        LocalBroadcastManager.getInstance(app)
            .sendBroadcast(Intent("user_out_of_token").putExtra("GiftBagV2Result", true))
        // LocalBroadcastManager delivers through the main looper, so the receiver has not run
        // until it is idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AuthActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }
}
