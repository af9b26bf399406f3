package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

/**
 * A Trakt comment or review. [createdAt] is the ISO-8601 text Trakt sends, which sorts in time
 * order; [userStats] holds the author's own rating of the title.
 */
data class TraktComment(
    val id: Long = 0,
    val comment: String = "",
    val spoiler: Boolean = false,
    val review: Boolean = false,
    @SerializedName("created_at") val createdAt: String? = null,
    val likes: Int = 0,
    val replies: Int = 0,
    @SerializedName("user_stats") val userStats: TraktCommentUserStats? = null,
    val user: TraktCommentUser? = null
)

/** The author's stats attached to a [TraktComment]. */
data class TraktCommentUserStats(
    val rating: Int? = null
)

/** The author of a [TraktComment]. */
data class TraktCommentUser(
    val username: String? = null,
    val name: String? = null
)
