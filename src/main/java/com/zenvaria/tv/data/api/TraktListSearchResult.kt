package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

/** One hit of a Trakt list search. */
data class TraktListSearchResult(
    val list: TraktPublicList? = null
)

/** A public Trakt list as a search returns it, with its owner. */
data class TraktPublicList(
    val name: String? = null,
    val likes: Int? = null,
    @SerializedName("item_count") val itemCount: Int? = null,
    val ids: TraktUserListIds = TraktUserListIds(),
    val user: TraktListOwner? = null
)

/** The owner of a public Trakt list. */
data class TraktListOwner(
    val username: String? = null,
    val ids: TraktUserListIds = TraktUserListIds()
)
