/*
 * Builds a preview URL on the stream's server by appending encoded path segments and dropping the
 * query and fragment.
 */
package com.zenvaria.tv.ui.screens.player.preview

import com.zenvaria.tv.data.model.StreamPreviewMetadata
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

fun serverPreviewUrl(
    metadata: StreamPreviewMetadata,
    vararg segments: String
): HttpUrl? {
    val server = metadata.serverUrl ?: return null
    val base = server.toHttpUrlOrNull() ?: return null
    // Returns null for a missing or unparseable server URL, or for one carrying credentials.
    if (base.username.isNotEmpty() || base.password.isNotEmpty()) return null
    return base.newBuilder()
        .query(null)
        .fragment(null)
        .apply { segments.forEach(::addPathSegment) }
        .build()
}
