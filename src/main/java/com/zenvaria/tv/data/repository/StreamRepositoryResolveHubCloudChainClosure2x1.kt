/*
 * Walks a chain of fetched pages to reach a download link. A hubdrive host is first resolved to
 * the hubcloud drive page it links to. The URL captured from that page's HTML is then fetched, and
 * the absolute anchors on the resulting page are filtered and handed to pickHubCloudDirectLink.
 * Any failed fetch or missing match ends the walk with null.
 */
package com.zenvaria.tv.data.repository

import java.net.URI
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

/**
 * Follows a HubDrive/HubCloud page chain down to its candidate download links and picks one.
 */
internal class StreamRepositoryResolveHubCloudChainClosure2x1(
    private val pageUrl: String,
    private val repository: StreamRepository
) : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope): String? {
        // A malformed URL or one with no host gives null, which counts as a non-hubdrive page.
        val host = try {
            URI(pageUrl).host?.lowercase(Locale.US)
        } catch (e: Exception) {
            null
        }
        // A HubDrive page first has to be resolved to the HubCloud drive page it links to.
        val hubCloudPage = if (!(host ?: "").contains("hubdrive")) {
            pageUrl
        } else {
            val hubDrivePage = repository.httpGetStringOrNull(pageUrl, pageUrl) ?: return null
            // Only the first unescaped href containing both "hubcloud" and "/drive/", ignoring
            // case, is followed.
            StreamRepoRegexes.hubHrefRegex.findAll(hubDrivePage)
                .map { repository.htmlUnescape(it.groupValues[1]) }
                .firstOrNull { it.contains("hubcloud", true) && it.contains("/drive/", true) }
                ?: return null
        }

        val hubCloudHtml = repository.httpGetStringOrNull(hubCloudPage, hubCloudPage) ?: return null
        val variableUrl = StreamRepoRegexes.hubVarUrlRegex.find(hubCloudHtml)
            ?.groupValues
            ?.get(1)
            ?: return null

        // The captured URL is HTML-unescaped before fetching, and the drive page is passed as the
        // second argument.
        val gameHtml = repository.httpGetStringOrNull(repository.htmlUnescape(variableUrl), hubCloudPage)
            ?: return null
        return pickHubCloudDirectLink(
            StreamRepoRegexes.hubHrefRegex.findAll(gameHtml)
                .map { repository.htmlUnescape(it.groupValues[1]) }
                .filter { it.isHttpUrl() }
                .filterNot { it.isDriveOrFavicon() }
                .toList()
        )
    }
}

/**
 * Any case of an "http" prefix passes, including "https".
 */
private fun String.isHttpUrl(): Boolean =
    startsWith("http", ignoreCase = true)

private fun String.isDriveOrFavicon(): Boolean =
    contains("/drive/", ignoreCase = true) || contains("favicon", ignoreCase = true)
