/*
 * Holds one rating. The value and score fields stay raw JsonElement, so any JSON type parses.
 */
package com.zenvaria.tv.data.api

import com.google.gson.JsonElement

data class MdbRating(
    val source: String? = null,
    val value: JsonElement? = null,
    val score: JsonElement? = null,
    val votes: Long? = null,
    val url: String? = null
)
