package cn.seldenia.legend.ritual_pack

import android.content.Intent
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.seldenia.legend.check_in.AuthActivity
import cn.seldenia.legend.htool.ui_supers.fragment.KBaseFragment
import cn.seldenia.legend.ritual_pack.sub_page.PresentPackFrameFragment
import cn.seldenia.legend.ritual_pack.sub_page.PresentPackSubPageIdeal
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PresentPackActivityTest {
    class Page : KBaseFragment(), PresentPackSubPageIdeal {
        override fun getLayoutId() = android.R.layout.simple_list_item_1
        override fun icon() = android.R.drawable.star_on
        override fun title() = android.R.string.ok
        override fun onRootView() = requireView()
        override fun onPageOpenedStatus(opened: Boolean) {}
        override fun isPageOpened() = true
        override fun pageId() = 9
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val page: () -> PresentPackSubPageIdeal = { Page() }

    private fun open(index: Int): PresentPackActivity {
        val intent = Intent(app, PresentPackActivity::class.java).putExtra("mPageIndex", index)
        val activity = Robolectric.buildActivity(PresentPackActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @After
    fun clear() { PresentPackFrameFragment.pages.remove(page) }

    @Test
    fun showsRegisteredPageForIndex() {
        PresentPackFrameFragment.pages += page
        val frame = open(9).supportFragmentManager.fragments.single()
        assertTrue(frame.childFragmentManager.fragments.single { it is Page }.isVisible)
    }

    @Test
    fun outOfTokenOpensLogin() {
        val activity = open(1)
        LocalBroadcastManager.getInstance(app)
            .sendBroadcast(Intent("user_out_of_token").putExtra("GiftBagV2Result", true))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AuthActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }
}
