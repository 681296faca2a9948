/*
 * AES/CBC decryption that returns the plaintext as a String.
 */
package cn.seldenia.legend.htool.helpers

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Decrypts the server's token: Base64 of AES/CBC/PKCS5 with the key and IV as UTF-8 text.
 */
object ApiCrypter {
    @JvmStatic
    fun decrypt(cipher: String?, key: String, iv: String): String {
        // Null or empty input returns "" without touching the cipher.
        if (cipher.isNullOrEmpty()) return ""
        val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // The key's byte length selects AES-128, -192 or -256. Other key lengths, or an IV that is
        // not 16 bytes, make init throw.
        c.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
        return String(c.doFinal(Base64.decode(cipher, Base64.DEFAULT)))
    }
}
