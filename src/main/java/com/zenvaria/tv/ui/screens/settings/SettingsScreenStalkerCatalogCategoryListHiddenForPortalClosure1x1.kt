/*
 * A stateless singleton function that wraps a group key string in a new PlaylistGroupKey on each
 * call.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.PlaylistGroupKey

internal object SettingsScreenStalkerCatalogCategoryListHiddenForPortalClosure1x1 : (String) -> PlaylistGroupKey {
    override fun invoke(groupKey: String): PlaylistGroupKey {
        return PlaylistGroupKey(groupKey)
    }
}
