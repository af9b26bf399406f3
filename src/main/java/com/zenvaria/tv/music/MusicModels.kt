package com.zenvaria.tv.music

/** Adds scheme + trailing-slash hygiene to a server URL the user typed bare. */
fun normalizeServerUrl(input: String): String {
    var url = input.trim().trim('/')
    if (url.isEmpty()) return url
    if (!url.startsWith("http://", true) && !url.startsWith("https://", true)) {
        val hostPort = url.substringBefore('/')
        val host = hostPort.substringBefore(':')
        // An explicit port, a bare IP, .local/.lan or a single-label name is
        // treated as a LAN server and gets plain http.
        val isLocal = hostPort.contains(':') ||
            host.all { it.isDigit() || it == '.' } ||
            host.endsWith(".local") || host.endsWith(".lan") ||
            !host.contains('.')
        // Anything else, e.g. "music.example.com", gets https.
        url = (if (isLocal) "http://" else "https://") + url
    }
    return url
}
