/*
 * A stateless singleton function that maps a PlaylistGroupKey to its groupName string.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.PlaylistGroupKey

internal object SettingsScreenStalkerCatalogCategoryListHiddenForPortalClosure1x3 : (PlaylistGroupKey) -> String {
    override fun invoke(key: PlaylistGroupKey): String {
        return key.groupName
    }
}
