package com.zenvaria.tv.data.repository

const val SPORTS_CHANNEL_MEMORY_LIMIT = 60

fun Map<String, String>.withRemembered(
    keys: Collection<String>,
    channelId: String,
): Map<String, String> {
    val rememberedKeys = keys
        .filter { it.isNotBlank() }
        .distinct()
        .associateWith { channelId }
    // Fresh keys come first and older entries follow in order, so the 60-entry cap drops the
    // oldest.
    return (rememberedKeys + filterKeys { it !in rememberedKeys })
        .entries
        .take(SPORTS_CHANNEL_MEMORY_LIMIT)
        .associate { (key, value) -> key to value }
}
