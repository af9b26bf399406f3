package com.zenvaria.tv.data.repository

/** Drops donation links from external streams, removes duplicates and puts non-external streams first. */
fun playbackSportsSources(sources: List<SportsAddonStream>): List<SportsAddonStream> {
    return sources
            .filterNot {
                // Only external streams are checked; word boundaries stop "donate" from matching
                // inside longer words.
                it.external && Regex("\\b(support the project|donate|donation)\\b", RegexOption.IGNORE_CASE)
                        .containsMatchIn("${it.name} ${it.description.orEmpty()}")
            }
            .distinctBy { Triple(it.url, it.headers, it.external) }
            .sortedBy { it.external }
    }
