package com.zenvaria.tv.data.repository

import java.net.URI
import java.util.Locale

/**
 * True for a HubDrive or HubCloud file page: a web page that links to the file, not the file
 * itself, so it has to be followed to a download link before it can play. A malformed URL is no
 * such page.
 */
fun isHubCloudPageUrl(url: String): Boolean {
    val uri = runCatching { URI(url.trim()) }.getOrNull() ?: return false
    val host = uri.host?.lowercase(Locale.US) ?: return false
    val path = uri.path.orEmpty().lowercase(Locale.US)
    return when {
        host.contains("hubdrive") -> path.contains("/file/")
        host.contains("hubcloud") -> path.contains("/drive/")
        else -> false
    }
}
