/*
 * Puts KXF's floating ball on a bare activity for a logged-in user and follows it through one
 * life: the VIP text and badge set by setFloat, the tips view shown once, the tap that opens
 * PresentPackActivity, and removal by onDestroy.
 */
package cn.seldenia.legend.window_flyer

import android.app.Activity
import android.view.View
import android.widget.TextView
import cn.seldenia.legend.R
import cn.seldenia.legend.htool.htool_model.AuthInfo
import cn.seldenia.legend.htool.htool_model.AuthUser
import cn.seldenia.legend.ritual_pack.PresentPackActivity
import cn.seldenia.legend.window_flyer.xf.KXF
import com.tencent.mmkv.MMKV
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KXFTest {
    @Test
    fun ballShowsStateAndTipsAndGoes() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // MMKV is initialized first, since defaultMMKV throws until initialize has run.
        MMKV.initialize(activity)
        AuthInfo.saveLogInUser(AuthUser(userid = "5", tips = "Welcome back"))
        // With the hint flag set, the saved user's tips are shown and the flag is cleared, as the
        // later assertions check.
        KXF.getInstance().mHintUserInfo = true
        KXF.getInstance().floatClick(activity, "userCenter")
        // setFloat(2, 3) yields the text VIP 3 and a visible badge.
        KXF.getInstance().setFloat(2, 3)

        val text = activity.findViewById<TextView>(R.id.loong_xf_ball_text)
        assertEquals("VIP 3", text.text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loong_xf_badge).visibility)
        val content = activity.findViewById<android.view.ViewGroup>(android.R.id.content)
        assertTrue((0 until content.childCount).any { (content.getChildAt(it) as? TextView)?.text == "Welcome back" })
        assertFalse(KXF.getInstance().mHintUserInfo)

        (text.parent as View).performClick()
        assertEquals(PresentPackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // onDestroy takes the ball off the activity, so its text view can no longer be found.
        KXF.getInstance().onDestroy(activity)
        assertNull(activity.findViewById(R.id.loong_xf_ball_text))
    }
}
