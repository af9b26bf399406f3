/*
 * Wraps a playlist channel with the number, genre, country and picture quality that the live
 * screen shows. enrich sets the quality by matching the channel name against fixed resolution
 * tags. enrichForFastStartup skips that match and keeps every default. channelPlaylistId returns
 * the part of an id before the colon, or an empty string when there is no colon.
 */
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

/**
 * Matches whole words only and ignores case. "Sport 1080p" matches 1080p, but "HDTV" matches
 * nothing, because no word boundary falls after its D.
 */
private val channelQualityCue = Regex("\\b(4k|uhd|fhd|1080[pi]?|hd|720p?|sd|576[pi]?|480[pi]?)\\b", RegexOption.IGNORE_CASE)

/** [channel] as the live screen shows it at [number], its picture quality read from its name. */
fun enrich(channel: IptvChannel, number: Int): EnrichedChannel {
    // Only the first tag in the name counts: "News HD 4K" gives HD. The sd, 576 and 480 tags fall
    // to SD, and a name with no tag gives UNKNOWN.
    val quality = when (channelQualityCue.find(channel.name)?.value?.lowercase()) {
        null -> Quality.UNKNOWN
        "4k", "uhd" -> Quality.K4
        "fhd", "1080", "1080p", "1080i" -> Quality.FHD
        "hd", "720", "720p" -> Quality.HD
        else -> Quality.SD
    }
    return EnrichedChannel(channel, number, quality = quality)
}

/** [channel] at [number] with nothing read from its name, for a logo drawn at once. */
fun enrichForFastStartup(channel: IptvChannel, number: Int): EnrichedChannel = EnrichedChannel(channel, number)

/** The playlist a channel id belongs to: ids of saved playlists are "playlistId:channelId". */
fun channelPlaylistId(channelId: String): String = channelId.substringBefore(':', "")
