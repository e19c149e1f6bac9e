package com.example.unitv.utils

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The panel's "simple_aes_v1" body encoding: AES/CBC/PKCS5 with a random IV put before the cipher
 * text, the whole in Base64. The key is the panel's: it is read from the setting "unitv.panelKey"
 * (a system property holding the Base64 key) and is not part of the app, so without it every call
 * fails and the panel is never asked.
 */
object SimpleAes {
    /**
     * The decoded key must be 16, 24 or 32 bytes, or init throws.
     */
    private fun key(): SecretKeySpec {
        val encoded = System.getProperty("unitv.panelKey")
        check(!encoded.isNullOrBlank()) { "panel key not set" }
        return SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES")
    }

    fun encrypt(plain: String): String {
        // A new 16-byte IV for every call, so equal texts encrypt differently.
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, key(), IvParameterSpec(iv)) }
        return Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    fun decrypt(encoded: String): String {
        val bytes = Base64.decode(encoded, Base64.NO_WRAP)
        // The first 16 bytes are the IV. A shorter input throws. A wrong key or altered text
        // usually fails the padding check in doFinal.
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.DECRYPT_MODE, key(), IvParameterSpec(bytes, 0, 16)) }
        return String(cipher.doFinal(bytes, 16, bytes.size - 16), Charsets.UTF_8)
    }
}
