/*
 * Filters a playlist's per-stream header map into one the player's HTTP requests can carry,
 * keeping the entries in the order of each name's last occurrence.
 */
package com.zenvaria.tv.ui.screens.player

/**
 * Request headers a playlist gives for a stream, made safe to send: blank names or values,
 * names or values with line breaks or other control characters (which would break or inject
 * headers), and the headers the HTTP stack sets itself (Host, Content-Length, Connection,
 * Transfer-Encoding) are left out. Later entries of the same name (any case) win.
 */
fun safePlaybackHeaders(headers: Map<String, String>): Map<String, String> {
    val result = LinkedHashMap<String, String>()
    for ((rawName, rawValue) in headers) {
        val name = rawName.trim()
        val value = rawValue.trim()
        if (name.isEmpty() || value.isEmpty()) continue
        // Names must be printable ASCII with no space or colon, so "X Token" or "Référer" is
        // dropped.
        if (name.any { it <= ' ' || it >= '\u007f' || it == ':' }) continue
        // Values may hold tabs and any character from space up other than DEL, including non-ASCII
        // text.
        if (value.any { (it < ' ' && it != '\t') || it == '\u007f' }) continue
        if (name.lowercase() in RESERVED_HEADERS) continue
        // Removing the earlier case variant first means {"Referer": "a", "referer": "b"} comes out
        // as {"referer": "b"}, placed last.
        result.keys.firstOrNull { it.equals(name, ignoreCase = true) }?.let { result.remove(it) }
        result[name] = value
    }
    return result
}

private val RESERVED_HEADERS = setOf("host", "content-length", "connection", "transfer-encoding")
