/*
 * A sealed set of service-home actions, so a `when` over them can be exhaustive: opening an item,
 * viewing a row, filtering, opening the grid, moving, retrying and exiting.
 */
package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.MediaItem

sealed interface ServiceHomeAction {
    data class Open(val item: MediaItem, val play: Boolean) : ServiceHomeAction
    data class ViewAll(val rowId: String) : ServiceHomeAction
    data class Filter(val filter: ServiceHome.Filter) : ServiceHomeAction

    data object OpenGrid : ServiceHomeAction

    data object Moved : ServiceHomeAction

    data object Retry : ServiceHomeAction
    data object Exit : ServiceHomeAction
}
