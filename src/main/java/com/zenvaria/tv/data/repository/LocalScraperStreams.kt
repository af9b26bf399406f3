/*
 * Converts a local plugin scraper's result into a StreamSource, marking its addon id with a
 * plugin: prefix.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.domain.model.LocalScraperResult

/**
 * A plugin scraper's find as a stream of the source list: the scraper names the source, its
 * headers travel after a `|` as playback reads them.
 */
fun LocalScraperResult.toStreamSource(): StreamSource {
    // Headers become name=value pairs joined by &, e.g. Referer and Origin give
    // url|Referer=a&Origin=b; no headers leave the url untouched.
    val headerText = headers.entries.joinToString("&") { (name, value) -> "$name=$value" }
    return StreamSource(
        source = listOf(scraperName, title).filter { it.isNotBlank() }.joinToString(" "),
        addonId = "plugin:$scraperId",
        url = if (headerText.isEmpty()) url else "$url|$headerText",
        quality = quality,
        subtitles = subtitles
    )
}
