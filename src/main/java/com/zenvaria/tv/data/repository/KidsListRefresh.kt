/*
 * Pairs a profile id with the set of ids approved before, compared by value.
 */
package com.zenvaria.tv.data.repository

internal data class KidsListRefresh(
    val profileId: String,
    val previouslyApproved: Set<String>,
)
