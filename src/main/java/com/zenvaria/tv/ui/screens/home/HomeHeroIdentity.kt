package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem

/**
 * Whether two items stand for the same hero title: the same media type and id, so a refreshed copy
 * of the hero (new details, logo) still counts as it. Null never matches.
 */
internal fun isSameHomeHero(first: MediaItem?, second: MediaItem?): Boolean =
    first != null && second != null && first.mediaType == second.mediaType && first.id == second.id
