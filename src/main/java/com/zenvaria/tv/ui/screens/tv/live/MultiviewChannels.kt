package com.zenvaria.tv.ui.screens.tv.live

/** Default cap on picker group and search results. */
internal const val MULTIVIEW_PICKER_LIMIT = 300

/** Lowercase + strip diacritics, for accent/case-insensitive channel-name search. */
internal fun foldForMultiviewSearch(value: String): String =
    java.text.Normalizer.normalize(value.lowercase(), java.text.Normalizer.Form.NFD)
        .filterNot { Character.getType(it) == Character.NON_SPACING_MARK.toInt() }

// ---- Picker source derivations ----

/** Channels in [group], capped — the picker's group grid. */
internal fun multiviewChannelsInGroup(
    channels: List<EnrichedChannel>,
    group: String,
    limit: Int = MULTIVIEW_PICKER_LIMIT,
): List<EnrichedChannel> {
    val result = ArrayList<EnrichedChannel>()
    for (channel in channels) {
        // Checked before each channel, so a limit of 0 or less returns an empty list without
        // scanning.
        if (result.size >= limit) break
        // Only the stored group name is trimmed; [group] is compared as given, so callers should
        // pass an already-trimmed name.
        if (channel.source.group.trim() == group) result.add(channel)
    }
    return result
}

/**
 * Resolves the user's favourite ids (stored as strings) against the loaded channel list,
 * preserving favourites order. Ids with no loaded channel drop out.
 */
internal fun multiviewFavoriteChannels(
    channels: List<EnrichedChannel>,
    favoriteIds: List<String>,
): List<EnrichedChannel> {
    if (favoriteIds.isEmpty()) return emptyList()
    val order = HashMap<String, Int>(favoriteIds.size * 2)
    // putIfAbsent keeps the first position of an id listed twice, so a duplicated favourite sorts
    // by its earliest slot.
    favoriteIds.forEachIndexed { index, id -> order.putIfAbsent(id, index) }
    return channels
        .filter { it.id in order }
        .distinctBy { it.id }   // duplicate source rows share an id
        .sortedBy { order[it.id] }
}

/** Distinct group names + counts for the picker's group grid. */
internal fun multiviewGroups(channels: List<EnrichedChannel>): List<MultiviewGroup> = channels
    .mapNotNull { it.source.group.trim().takeIf(String::isNotEmpty) }
    .groupingBy { it }
    .eachCount()
    .map { (name, count) -> MultiviewGroup(name, count) }

/**
 * Channel-name search across [items]. Matches fold diacritics (é == e) and ignore case;
 * every query word must appear in the name.
 * Ranking: names starting with the query first, then word-start matches, then other
 * matches. Stable within each rank; capped at [limit].
 */
internal fun <T> multiviewSearch(
    items: List<T>,
    query: String,
    limit: Int = MULTIVIEW_PICKER_LIMIT,
    text: (T) -> String,
): List<T> {
    // The query is folded before trimming, so leading or trailing spaces never reach the prefix
    // test below.
    val needle = foldForMultiviewSearch(query).trim()
    if (needle.isEmpty()) return emptyList()
    // Splitting on single spaces leaves empty pieces for runs of spaces; dropping them keeps "bbc
    // one" working like "bbc one".
    val words = needle.split(' ').filter { it.isNotEmpty() }
    val startsWith = ArrayList<T>()
    val wordStart = ArrayList<T>()
    val loose = ArrayList<T>()
    for (item in items) {
        val hay = foldForMultiviewSearch(text(item))
        // Words may match in any order and inside other words, e.g. "one bbc" matches "BBC One".
        if (!words.all { w -> w in hay }) continue
        when {
            // Tiers test the whole folded query, not single words, so "bbc one" ranks "BBC One HD"
            // first and "Live BBC One" second.
            hay.startsWith(needle) -> startsWith.add(item)
            " $needle" in hay -> wordStart.add(item)
            else -> loose.add(item)
        }
        if (startsWith.size >= limit) break   // best tier full: lower tiers can't place
    }
    return (startsWith + wordStart + loose).take(limit)
}
