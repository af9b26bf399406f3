package com.zenvaria.tv.data.api

/** One of the account's own Trakt lists. */
data class TraktUserList(
    val name: String? = null,
    val ids: TraktUserListIds = TraktUserListIds()
)

/** Ids Trakt gives for a list. */
data class TraktUserListIds(
    val trakt: Long? = null,
    val slug: String? = null
)
