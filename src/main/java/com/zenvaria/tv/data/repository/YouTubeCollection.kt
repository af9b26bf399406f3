/*
 * Stores a catalog's video list as one JSON string, reads it back tolerantly, and turns a saved
 * video meta id into the single YouTube stream the player opens.
 */
package com.zenvaria.tv.data.repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenvaria.tv.data.model.StreamSource

/**
 * The videos of a profile's YouTube catalog, newest first, kept as JSON in the catalog's
 * `sourceRef`.
 */
object YouTubeCollection {
    data class Video(val id: String, val title: String)

    private val gson = Gson()
    /**
     * A TypeToken keeps List<Video> intact at runtime; a plain class token would lose the element
     * type.
     */
    private val videoListType = object : TypeToken<List<Video>>() {}.type

    /**
     * Keeps the list order, which decode returns unchanged apart from the entries it drops.
     */
    fun encode(videos: List<Video>): String = gson.toJson(videos)

    /** The videos in [sourceRef]; none when it is empty or can't be read. A video without id is left out. */
    fun decode(sourceRef: String?): List<Video> {
        if (sourceRef.isNullOrBlank()) return emptyList()
        // Malformed JSON, or JSON of another shape, fails inside runCatching and gives an empty
        // list; null entries are dropped next.
        val videos = runCatching { gson.fromJson<List<Video?>>(sourceRef, videoListType) }.getOrNull().orEmpty()
        // Gson leaves a missing field null whatever its Kotlin type.
        return videos.filterNotNull().filter { (it.id as String?).isNullOrBlank().not() }
            .map { if ((it.title as String?) == null) it.copy(title = "") else it }
    }

    /** Prefix of the meta ids that stand for a saved YouTube video. */
    private const val META_ID_PREFIX = "yt:"

    /** The video id of a YouTube meta id ("yt:<video id>"), else null. */
    fun videoIdFromMetaId(metaId: String?): String? =
        metaId?.takeIf { it.startsWith(META_ID_PREFIX) }?.removePrefix(META_ID_PREFIX)?.takeIf { it.isNotBlank() }

    /** The one stream of a YouTube video: its watch page, which the player extracts. */
    fun stream(videoId: String): StreamSource =
        StreamSource(source = "YouTube", addonId = "arvio_youtube", url = "https://www.youtube.com/watch?v=$videoId")
}
