/*
 * Seals string values with AES-GCM and opens them again, tagging each sealed value with a prefix
 * so that older plain values pass through decrypt unchanged. Both calls get their key from keyFor.
 * keyFor loads the Android Keystore and either reuses the alias's entry or creates one. When no
 * Keystore loads, it falls back to an in-memory map of keys per alias. A value opens only under
 * the alias it was sealed with.
 */
package com.zenvaria.tv.util

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Encrypts tokens before they are written to preferences, with AES-GCM under a key per alias.
 *
 * The key lives in the Android Keystore, so it never leaves the device. Where no Keystore
 * provider exists (a plain JVM, such as a Robolectric test), a key per alias is kept for the
 * life of the process instead.
 */
object SecureStorage {
    private const val KEYSTORE = "AndroidKeyStore"
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    /**
     * decrypt splits the stored bytes at this length, so it must equal the length of the IV that
     * encrypt's cipher generates.
     */
    private const val IV_BYTES = 12
    /**
     * A full 16-byte authentication tag, which doFinal appends to the ciphertext when sealing.
     */
    private const val TAG_BITS = 128
    private const val PREFIX = "enc1:"

    /**
     * Keys for the case with no Keystore; they vanish with the process, so values sealed under
     * them can't be opened after a restart.
     */
    private val processKeys = ConcurrentHashMap<String, SecretKey>()

    /** [value] encrypted under [alias], as "enc1:" + Base64(iv + ciphertext). */
    fun encrypt(value: String, alias: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, keyFor(alias))
        // init chose this IV for the encryption, and decrypt needs it back, so it is stored in
        // front of the ciphertext.
        val iv = cipher.iv
        val sealed = cipher.doFinal(value.toByteArray(Charsets.UTF_8))
        // Example: a 12-byte IV, 5 bytes of text and the 16-byte tag make 33 bytes, which Base64
        // turns into 44 characters after the prefix.
        return PREFIX + Base64.encodeToString(iv + sealed, Base64.NO_WRAP)
    }

    /**
     * The plain text of a value [encrypt] made under [alias]; null for null. A value without the
     * "enc1:" mark was stored before encryption and comes back as it is. Throws when the value
     * can't be decrypted, for example after the key was lost.
     */
    fun decrypt(value: String?, alias: String): String? {
        if (value == null) return null
        if (!value.startsWith(PREFIX)) return value
        val bytes = Base64.decode(value.substring(PREFIX.length), Base64.NO_WRAP)
        // Leaves at least one byte after the IV for the split below; a value shorter than the tag
        // still fails, later, in doFinal.
        require(bytes.size > IV_BYTES) { "Encrypted value is too short" }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(
            Cipher.DECRYPT_MODE,
            keyFor(alias),
            GCMParameterSpec(TAG_BITS, bytes, 0, IV_BYTES)
        )
        // doFinal checks the tag, so a wrong key or altered bytes throw instead of returning
        // garbled text.
        return String(cipher.doFinal(bytes, IV_BYTES, bytes.size - IV_BYTES), Charsets.UTF_8)
    }

    private fun keyFor(alias: String): SecretKey {
        // A Keystore that doesn't exist and one that fails to load are treated alike; the null
        // result selects the process map.
        val keyStore = runCatching { KeyStore.getInstance(KEYSTORE).apply { load(null) } }.getOrNull()
            ?: return processKeys.getOrPut(alias) {
                KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES).apply { init(256) }.generateKey()
            }
        // Holding the lock makes look-up-then-generate one step, so two threads asking for a new
        // alias can't each create a key, the second replacing the first.
        synchronized(this) {
            (keyStore.getEntry(alias, null) as? KeyStore.SecretKeyEntry)?.let { return it.secretKey }
            val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE)
            generator.init(
                KeyGenParameterSpec.Builder(
                    alias,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .build()
            )
            return generator.generateKey()
        }
    }
}
