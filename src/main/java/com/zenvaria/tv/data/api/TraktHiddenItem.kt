package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

/** A movie or show the account hid from a Trakt section (`users/hidden/{section}`). */
data class TraktHiddenItem(
    @SerializedName("hidden_at") val hiddenAt: String? = null,
    val type: String? = null,
    val movie: TraktWatchlistMedia? = null,
    val show: TraktWatchlistMedia? = null
)
