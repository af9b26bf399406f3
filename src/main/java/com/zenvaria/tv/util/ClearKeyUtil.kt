/*
 * Turns the DRM details of a playlist entry into what Media3 takes: a scheme UUID, and a ClearKey
 * licence URI that can carry its keys inline.
 */
package com.zenvaria.tv.util

import android.util.Base64
import androidx.media3.common.C
import java.util.UUID

/**
 * DRM helpers of live channels: the scheme a playlist names (`#KODIPROP` license_type) as
 * Media3's UUID, and ClearKey keys given inline as a licence address Media3 can read.
 */
object ClearKeyUtil {

    /** clearkey, widevine or playready (also their reverse-domain names); anything else is Widevine. */
    fun drmSchemeToUuid(scheme: String): UUID = when (scheme.trim().lowercase()) {
        "clearkey", "org.w3.clearkey" -> C.CLEARKEY_UUID
        "playready", "com.microsoft.playready" -> C.PLAYREADY_UUID
        else -> C.WIDEVINE_UUID
    }

    /**
     * A ClearKey licence: an http(s) address is used as it is; inline `kid:key` pairs (hex,
     * comma-separated) become a `data:` address holding the JSON key set. Null when nothing usable.
     */
    fun buildClearKeyLicenseUri(licenseUrl: String?): String? {
        val value = licenseUrl?.trim().orEmpty()
        if (value.isEmpty()) return null
        // Addresses already in http, https or data form, in any letter case, are returned
        // unchanged.
        if (value.startsWith("http://", true) || value.startsWith("https://", true) || value.startsWith("data:", true)) {
            return value
        }
        // Each comma-separated piece must be kid:key in hex. A piece without a colon or with bad
        // hex is dropped, and the other pieces are still used.
        val keys = value.split(',').mapNotNull { pair ->
            val kid = pair.substringBefore(':', "").trim()
            val key = pair.substringAfter(':', "").trim()
            if (kid.isEmpty() || key.isEmpty()) return@mapNotNull null
            val kidBytes = hexToBytes(kid) ?: return@mapNotNull null
            val keyBytes = hexToBytes(key) ?: return@mapNotNull null
            """{"kty":"oct","k":"${base64Url(keyBytes)}","kid":"${base64Url(kidBytes)}"}"""
        }
        // Null only when every piece was dropped.
        if (keys.isEmpty()) return null
        val json = """{"keys":[${keys.joinToString(",")}],"type":"temporary"}"""
        // The JSON is encoded as UTF-8 (Kotlin's default) and placed in a base64 data: URI with no
        // line breaks.
        return "data:application/json;base64," + Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP)
    }

    private fun hexToBytes(hex: String): ByteArray? {
        // Dashes are removed, so a key id written as a UUID is accepted.
        val clean = hex.replace("-", "")
        if (clean.length % 2 != 0 || clean.any { Character.digit(it, 16) < 0 }) return null
        // Two hex digits make one byte, high nibble first: "0aff" gives bytes 10 and 255 (stored
        // as -1).
        return ByteArray(clean.length / 2) { ((Character.digit(clean[it * 2], 16) shl 4) + Character.digit(clean[it * 2 + 1], 16)).toByte() }
    }

    /**
     * URL-safe alphabet with no padding, the form the key set's k and kid fields take.
     */
    private fun base64Url(bytes: ByteArray): String =
        Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
}
