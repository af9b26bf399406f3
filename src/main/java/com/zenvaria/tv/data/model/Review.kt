package com.zenvaria.tv.data.model

/**
 * A review or community comment shown on the details page. [rating] is out of 10 and null when the
 * author gave none; [createdAt] is an ISO-8601 time, so it orders by time as text.
 */
data class Review(
    val id: String,
    val author: String,
    val content: String,
    val rating: Float? = null,
    val createdAt: String = "",
    val source: String = "",
    val likes: Int = 0,
    val hasSpoiler: Boolean = false
)
