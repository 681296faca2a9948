/*
 * Drives the phone-number login in AuthActivity from start to finish: accept the terms, open the
 * mobile panel, pick a country, request an SMS code, type the code the server recorded and
 * confirm. The decryptor must be set in ConfigHolder before the activity is built. It is cleared
 * after each test so that later tests start without it.
 */
package cn.seldenia.legend.check_in

import android.view.View
import android.widget.*
import cn.seldenia.legend.R
import cn.seldenia.legend.ServerTest
import cn.seldenia.legend.helpers.GameParamDecrypt
import cn.seldenia.legend.htool.htool_holder.ConfigHolder
import cn.seldenia.legend.htool.htool_model.AuthInfo
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MobileAuthTest : ServerTest() {
    @After
    fun reset() {
        // ConfigHolder.getInstance state outlives the test, so the decryptor set in the test is
        // removed here.
        ConfigHolder.getInstance().setGameParamDecrypt(null)
    }

    @Test
    fun logsInWithThePickedCountryAndTheSmsCode() {
        ConfigHolder.getInstance().setGameParamDecrypt(GameParamDecrypt())
        val act = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        act.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        act.findViewById<View>(R.id.btn_mobile).performClick()
        act.findViewById<View>(R.id.mCountryCode).performClick()
        val countries = act.findViewById<ListView>(R.id.mCountryList)
        // Finds the row whose text ends in +86 instead of using a fixed index, so the test does
        // not depend on list order. The click also closes the list, as the next assertion checks.
        countries.performItemClick(null, (0 until countries.count).first { "${countries.adapter.getItem(it)}".endsWith("+86") }, 0)
        assertNull(act.findViewById<View>(R.id.mCountryList))
        assertEquals("+86", act.findViewById<TextView>(R.id.tvCountryCode).text.toString())

        val phone = "13812345678"
        act.findViewById<EditText>(R.id.mobileTv).setText(phone)
        val getCode = act.findViewById<Button>(R.id.btn_mobile_reg_code)
        getCode.performClick()
        // The code request is asynchronous. The button becoming unclickable marks the start of the
        // 60 second resend countdown.
        waitFor { !getCode.isClickable }
        assertEquals("Resend (60s)", getCode.text.toString())

        // Types the code the server last sent to this number, so the confirm step succeeds and
        // finishes the activity.
        act.findViewById<EditText>(R.id.edt_mobile_reg_et).setText(game.lastSmsCode(phone))
        act.findViewById<View>(R.id.txt_mobile_verify_next).performClick()
        waitFor { act.isFinishing }
        assertEquals(phone, AuthInfo.getLogInUser()?.user)
    }
}
