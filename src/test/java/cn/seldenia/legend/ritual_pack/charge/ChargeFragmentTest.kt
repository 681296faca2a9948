/*
 * Exercises ChargeFragment inside a bare host activity: the description dialog, switching tabs,
 * choosing items and counts, the typed amount, and sending a charge with a screenshot. `open`
 * registers "amy" directly through the network layer and saves her as the logged-in user. It then
 * loads the fragment, waits for the first item and dismisses the description. Helpers find rows
 * and views after briefly advancing the main-looper clock so RecyclerView layout and posted work
 * have run. The last check of each submit test reads what the server recorded.
 */
package cn.seldenia.legend.ritual_pack.charge

import android.Manifest
import android.content.ContentValues
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.seldenia.legend.R
import cn.seldenia.legend.ServerTest
import cn.seldenia.legend.helpers.GameParamDecrypt
import cn.seldenia.legend.htool.htool_holder.ConfigHolder
import cn.seldenia.legend.htool.htool_model.AuthInfo
import cn.seldenia.legend.htool.htool_model.AuthUser
import cn.seldenia.legend.htool.ui_supers.activity.KBaseActivity
import cn.seldenia.legend.ritual_pack.sub_page.charge.ChargeFragment
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The charge page, as the user centre opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ChargeFragmentTest : ServerTest() {
    /**
     * The AppCompat theme is set before `super.onCreate`, because views built afterwards would
     * otherwise lack it.
     */
    class Host : KBaseActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
        }
    }

    private lateinit var act: Host
    private lateinit var page: ChargeFragment

    @Before
    fun open() {
        ConfigHolder.getInstance().setGameParamDecrypt(GameParamDecrypt())
        var user: AuthUser? = null
        "/register".post().addParam("user", "amy").addParam("pass", "pw")
            .asyncObj(null, ModulesClazz(AuthUser::class.java)) { success { user = it } }
        waitFor { user != null }
        AuthInfo.saveLogInUser(user!!)
        act = Robolectric.buildActivity(Host::class.java).setup().get()
        page = ChargeFragment.newInstance()
        act.loadRootFragment(android.R.id.content, page)
        // "60 coins" is the first item's text and shows that the list has loaded.
        waitFor { view("60 coins") != null }
        view(app.getString(R.string.loong_charge_ok))!!.performClick() // the description
    }

    @After
    fun reset() {
        ConfigHolder.getInstance().setGameParamDecrypt(null)
    }

    /** The shown view with [text], laid out first. */
    private fun view(text: String, v: View = act.window.decorView.also { idle() }): View? = when {
        // The match is exact and needs `isShown`, so views behind a dialog or in a hidden tab
        // never match.
        v is TextView && v.isShown && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { view(text, v.getChildAt(it)) }
        else -> null
    }

    /**
     * Advances the looper clock by 20 ms instead of only draining queued work, so delayed posts
     * run too.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    /**
     * `findViewHolderForAdapterPosition` returns null for an unbound row, so the `!!` fails fast
     * if the list was never laid out.
     */
    private fun row(i: Int) = idle().let { act.findViewById<RecyclerView>(R.id.mRecyclerView).findViewHolderForAdapterPosition(i)!!.itemView }
    private fun tap(id: Int, v: View = act.window.decorView) = v.findViewById<View>(id).performClick()
    private fun input() = act.findViewById<EditText>(R.id.mInput)
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    @Test
    fun descriptionShowsOnceAndTabsSwitchItems() {
        assertNull(view(app.getString(R.string.loong_charge_ok)))
        view("VIP card")!!.performClick()
        assertNotNull(view("Monthly card"))
        page.onNetRequest()
        waitFor { view("60 coins") != null }
        // Reloading the page does not show the description a second time.
        assertNull(view(app.getString(R.string.loong_charge_ok)))
    }

    @Test
    fun itemsCountsAndScreenshotAreSubmitted() {
        tap(R.id.dis_num, row(0)) // the first item is chosen already, 1 of it: stays 1
        assertNotNull(view("Total: 30TWD"))
        // The first item goes from 1 to 2.
        tap(R.id.add_num, row(0))
        row(1).performClick()
        // Tapping the count opens the numeric input for the second item.
        tap(R.id.num_text, row(1))
        input().setText("3")
        input().append("000000") // over 10^6: refused
        assertEquals("3", input().text.toString())
        tap(R.id.mSureTv)
        // The total is the sum of price times count: if the first item costs 30, 2 of it give 60,
        // and 3 of the second item make up the other 450.
        assertNotNull(view("Total: 510TWD"))

        val media = app.contentResolver
        val shot = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "shot.png")
            put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/")
        })!!
        // The MediaStore row only gets a file path. The file is created here with three bytes so
        // the picker and the upload have content to read.
        media.query(shot, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!.use { it.moveToFirst(); File(it.getString(0)) }
            .apply { parentFile!!.mkdirs() }.writeBytes(byteArrayOf(1, 2, 3))
        // Granted before the tap, so the picker opens its album instead of asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        tap(R.id.mChargeAddImg)
        // The album is named after the RELATIVE_PATH given above.
        waitFor { view("Pictures") != null }
        idle()
        act.findViewById<RecyclerView>(R.id.mAlbumFiles).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Picking an image returns to the charge page.
        waitFor { page.isVisible }
        tap(R.id.mHandOver)
        waitFor { toast() == app.getString(R.string.loong_send_success) }
        val charge = game.charges().single()
        // Holds "id:count" pairs for the two chosen items, with the counts 2 and 3 set above.
        assertEquals("11:2,12:3", charge["pay_id"])
        // The uploaded bytes equal the file written above, which shows that the chosen image was
        // sent.
        assertArrayEquals(byteArrayOf(1, 2, 3), game.uploaded(charge["pic"]!!))
    }

    @Test
    fun customAmountIsRatedByPayRate() {
        row(2).performClick()
        input().setText("100.555") // three decimals: refused
        assertEquals("", input().text.toString())
        input().setText("100")
        tap(R.id.mSureTv)
        // The converted amount comes from the pay rate and is shown with two decimals.
        waitFor { view("Total: 100TWD ≈ 3.10 USD") != null }
    }

    @Test
    fun nothingChosenIsRefused() {
        row(0).performClick() // drops the first item
        tap(R.id.mHandOver)
        // Only this toast is shown, and the server records no charge.
        assertEquals(app.getString(R.string.loong_game_leve), toast())
        assertTrue(game.charges().isEmpty())
    }
}
