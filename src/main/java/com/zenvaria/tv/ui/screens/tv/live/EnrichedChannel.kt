package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel

/**
 * A playlist channel as the live screen shows it: the [source] channel with its number in the
 * list, its genre, country and picture quality.
 */
data class EnrichedChannel(
    val source: IptvChannel,
    val number: Int,
    val genre: Genre = Genre.GENERAL,
    val country: String? = null,
    val quality: Quality = Quality.UNKNOWN,
) {
    val id: String get() = source.id
    val name: String get() = source.name
}
