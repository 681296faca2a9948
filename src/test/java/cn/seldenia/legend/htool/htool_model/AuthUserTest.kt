/*
 * Checks three things: AuthUser token decryption and caching, how saved account lists are
 * deduplicated and ordered, and the request map DealParam builds. serverToken encrypts a text from
 * the configured game id, device id and game key. Getting the same text back from getToken proves
 * the key and IV derivation agree on both sides.
 */
package cn.seldenia.legend.htool.htool_model

import android.util.Base64
import cn.seldenia.legend.htool.helpers.MD5Util
import cn.seldenia.legend.htool.htool_holder.ConfigHolder
import cn.seldenia.legend.htool.htool_model.deal_param.DealParam
import com.blankj.utilcode.util.DeviceUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class AuthUserTest {
    /** What the server does: AES/CBC with the key from game id + device and the IV from the key. */
    private fun serverToken(plain: String): String {
        val config = ConfigHolder.getInstance()
        val key = MD5Util.toMd5(config.gameId + DeviceUtils.getUniqueDeviceId()).reversed()
        // Taking characters 12 to 27 of the reversed digest gives 16 characters, the 16-byte IV
        // that AES/CBC requires.
        val iv = MD5Util.toMd5(config.gameKey).reversed().substring(12, 28)
        val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
        c.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
        return Base64.encodeToString(c.doFinal(plain.toByteArray()), Base64.NO_WRAP)
    }

    @Test
    fun tokenIsDecryptedOnceAndCached() {
        val user = AuthUser(tk = serverToken("session-42"), userid = "7")
        assertEquals("session-42", user.getToken())
        // The copy with a different tk still returns session-42. The decrypted token is carried
        // into copies rather than worked out again from tk.
        assertEquals("session-42", user.copy(tk = "changed").getToken())
    }

    @Test
    fun orderKeepsOneCopyPerUserNewestFirst() {
        val a = AuthUser(userid = "1", lastLogInTime = 10)
        val b = AuthUser(userid = "2", lastLogInTime = 30)
        val aAgain = AuthUser(userid = "1", user = "later", lastLogInTime = 50)
        // distinctById keeps the first entry for each userid in list order. order sorts by
        // lastLogInTime, newest first, so user 1 at 50 comes before user 2 at 30.
        assertEquals(listOf(a, b), AuthUser.distinctById(listOf(a, b, aAgain)))
        assertEquals(listOf("2", "1"), AuthUser.order(listOf(a, b, aAgain)).map { it.userid })
        // Equality and hashing depend on userid alone, so users that differ in name, time or tk
        // collapse into one set element.
        assertEquals(1, hashSetOf(a, aAgain.copy(tk = "other")).size)
    }

    @Test
    fun dealParamToMapUsesWireNames() {
        val map = DealParam("p1", "o1", "card", "6.00", "3", "Ann", "r9", "note", "", "s1", "7", "t", true).toMap()
        assertEquals("p1", map["changeid"])
        assertEquals("Ann", map["rolename"])
        // Boolean fields are sent as the strings true and false, and type is filled in as android
        // without any argument for it.
        assertEquals("true", map["onlyQueryHistory"])
        assertEquals("android", map["type"])
    }
}
