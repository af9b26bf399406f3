package com.zenvaria.tv.data.repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The videos of a profile's YouTube catalog, newest first, kept as JSON in the catalog's
 * `sourceRef`.
 */
object YouTubeCollection {
    data class Video(val id: String, val title: String)

    private val gson = Gson()
    private val videoListType = object : TypeToken<List<Video>>() {}.type

    fun encode(videos: List<Video>): String = gson.toJson(videos)

    /** The videos in [sourceRef]; none when it is empty or can't be read. A video without id is left out. */
    fun decode(sourceRef: String?): List<Video> {
        if (sourceRef.isNullOrBlank()) return emptyList()
        val videos = runCatching { gson.fromJson<List<Video?>>(sourceRef, videoListType) }.getOrNull().orEmpty()
        // Gson leaves a missing field null whatever its Kotlin type.
        return videos.filterNotNull().filter { (it.id as String?).isNullOrBlank().not() }
            .map { if ((it.title as String?) == null) it.copy(title = "") else it }
    }
}
