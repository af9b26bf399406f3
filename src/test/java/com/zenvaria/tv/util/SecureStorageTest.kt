/*
 * Checks SecureStorage's sealing of strings under a key alias. encrypt gives "enc1:" followed by
 * Base64 text, and decrypt reverses it only with the same alias. A value without that prefix
 * passes through decrypt unchanged, so older plain values still read. Tampering is tested by
 * flipping a bit in the decoded bytes, and any thrown exception counts as a refusal.
 */
package com.zenvaria.tv.util

import android.app.Application
import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Tokens come back as they went in, older plain values are read as they are, and damage is refused. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SecureStorageTest {
    /**
     * One alias for every test; values sealed under it are refused under any other.
     */
    private val alias = "test_token"

    /**
     * fail throws an AssertionError, which is not an Exception, so a value that decrypts still
     * fails the test.
     */
    private fun assertRefused(value: String, alias: String) {
        try {
            SecureStorage.decrypt(value, alias)
            fail("decrypted $value")
        } catch (expected: Exception) {
        }
    }

    @Test
    fun aValueComesBackUnderItsAliasAndIsNotStoredPlain() {
        // Non-ASCII letters, a euro sign and JSON characters check that the text survives the
        // round trip unchanged.
        val token = "tök€n-{\"a\":1}"
        val first = SecureStorage.encrypt(token, alias)
        val second = SecureStorage.encrypt(token, alias)
        assertTrue(first.startsWith("enc1:"))
        // The sealed text must not carry the token in readable form.
        assertTrue(!first.contains(token))
        // A fresh IV each time: the same value never gives the same stored text.
        assertNotEquals(first, second)
        assertEquals(token, SecureStorage.decrypt(first, alias))
        assertEquals(token, SecureStorage.decrypt(second, alias))
        // An empty value is sealed too and comes back empty.
        assertEquals("", SecureStorage.decrypt(SecureStorage.encrypt("", alias), alias))
    }

    @Test
    fun plainValuesStoredBeforeEncryptionAndNullComeBackAsTheyAre() {
        // No "enc1:" prefix, so decrypt returns the value as it is.
        assertEquals("legacy-plain-token", SecureStorage.decrypt("legacy-plain-token", alias))
        assertEquals("", SecureStorage.decrypt("", alias))
        assertNull(SecureStorage.decrypt(null, alias))
    }

    @Test
    fun anotherAliasATamperedValueOrATooShortValueIsRefused() {
        val sealed = SecureStorage.encrypt("secret", alias)
        assertRefused(sealed, "other_alias")

        // The Base64 body after the prefix, decoded to raw bytes so that one of them can be
        // altered.
        val bytes = Base64.decode(sealed.removePrefix("enc1:"), Base64.NO_WRAP)
        // Flips the lowest bit of the last byte; decrypt must reject the altered value rather than
        // return altered text.
        bytes[bytes.size - 1] = (bytes[bytes.size - 1].toInt() xor 1).toByte()
        assertRefused("enc1:" + Base64.encodeToString(bytes, Base64.NO_WRAP), alias)

        // A body of only twelve bytes must be refused as well.
        assertRefused("enc1:" + Base64.encodeToString(ByteArray(12), Base64.NO_WRAP), alias)
    }
}
