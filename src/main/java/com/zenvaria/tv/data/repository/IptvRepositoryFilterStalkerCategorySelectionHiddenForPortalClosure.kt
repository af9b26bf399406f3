/*
 * Turns a portal string into a PlaylistGroupKey by passing it straight to the constructor.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.PlaylistGroupKey

internal object IptvRepositoryFilterStalkerCategorySelectionHiddenForPortalClosure : (String) -> PlaylistGroupKey {
    override fun invoke(portal: String) = PlaylistGroupKey(portal)
}
