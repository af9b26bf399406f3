/*
 * Builds a file name from the unsigned 32-bit string hash of provider and id plus the first 8
 * SHA-256 bytes of raw as 16 hex characters.
 */
package com.zenvaria.tv.ui.screens.player

import java.security.MessageDigest

internal fun localSubtitleFileName(
    provider: String,
    id: String,
    raw: String,
    extension: String,
): String {
    val scope = "$provider|$id".hashCode().toUInt().toString()
    val digest = MessageDigest.getInstance("SHA-256")
        .digest(raw.toByteArray())
        .take(8)
        .joinToString("") { "%02x".format(it) }
    return "$scope-$digest.$extension"
}
