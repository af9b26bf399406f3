/*
 * Turns a typed server address into a base URL: it adds an http scheme if none is given, parses
 * with OkHttp, strips a trailing web-client path, and drops the query, fragment and trailing
 * slash.
 */
@file:JvmName("HomeServerUrlKt")

package com.zenvaria.tv.data.repository

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

fun normalizeHomeServerUrl(rawUrl: String): String {
    val trimmed = rawUrl.trim()
    if (trimmed.isEmpty()) return ""
    val withScheme = if (trimmed.startsWith("http://", ignoreCase = true) || trimmed.startsWith("https://", ignoreCase = true)) {
        trimmed
    } else {
        "http://$trimmed"
    }
    // A value OkHttp cannot parse yields an empty string, as blank input does.
    val parsed = withScheme.toHttpUrlOrNull() ?: return ""
    val segments = parsed.pathSegments.dropLastWhile { it.isEmpty() }
    // Strip a trailing "web" segment, or "web/<page>.html", so the web client URL maps to the server base.
    val webIndex = segments.indexOfLast { it.equals("web", ignoreCase = true) }
    val basePathSegments =
        if (
            webIndex >= 0 &&
            (webIndex == segments.lastIndex ||
                (webIndex == segments.lastIndex - 1 && segments.last().endsWith(".html", ignoreCase = true)))
        ) {
            segments.take(webIndex)
        } else {
            segments
        }
    val basePath = "/${basePathSegments.joinToString("/")}"
    return parsed.newBuilder()
        .encodedPath(basePath)
        .query(null)
        .fragment(null)
        .build()
        .toString()
        .trimEnd('/')
}
