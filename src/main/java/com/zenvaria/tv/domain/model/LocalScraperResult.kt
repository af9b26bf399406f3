package com.zenvaria.tv.domain.model

import com.zenvaria.tv.data.model.Subtitle

/**
 * A stream found by a plugin scraper for a title.
 */
data class LocalScraperResult(
    val scraperId: String,
    val scraperName: String,
    val title: String,
    val url: String,
    val quality: String = "",
    val headers: Map<String, String> = emptyMap(),
    val subtitles: List<Subtitle> = emptyList()
)
