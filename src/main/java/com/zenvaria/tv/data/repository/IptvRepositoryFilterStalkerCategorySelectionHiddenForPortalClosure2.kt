/*
 * Matches keys whose playlistId equals the stored portal string exactly, so whitespace and case
 * must already agree.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.PlaylistGroupKey

internal class IptvRepositoryFilterStalkerCategorySelectionHiddenForPortalClosure2(
    private val trimmedPortal: String
) : (PlaylistGroupKey) -> Boolean {
    override fun invoke(key: PlaylistGroupKey) = key.playlistId == trimmedPortal
}
